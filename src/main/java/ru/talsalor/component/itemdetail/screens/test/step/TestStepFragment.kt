/*
 * Renders one question of a test step as a Moxy view. The presenter is built through Koin from the
 * item id and optional item model in the fragment arguments. It pushes screen state through
 * initToolbar, initScreen, clearScreen and showExitConfirmationDialog, and each of these runs its
 * view work through postViewAction. User input flows back the other way: answer clicks, toolbar
 * navigation, system back and the dialog's positive button all call presenter methods. The six
 * answer buttons are reused for every question, so clearScreen is what resets them between steps.
 */
package ru.talsalor.component.itemdetail.screens.test.step

import android.animation.LayoutTransition
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.data.model.domain.TestAnswerModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.getTintDrawableWithIntColor
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.presentation.global.BaseFragment

class TestStepFragment : BaseFragment(), TestStepView {
    @InjectPresenter
    internal lateinit var presenter: TestStepPresenter

    override val layoutRes: Int = ru.talsalor.R.layout.fragment_test_step

    /**
     * Moxy calls this through the presenters binder. The item id falls back to -1 when there are
     * no arguments or the key is absent, and the model is null unless create was given one.
     */
    @ProvidePresenter
    fun providePresenter(): TestStepPresenter = getDefaultScope()
        .get(
            parameters = {
                parametersOf(
                    arguments?.getInt(EXTRA_ITEM_ID, -1) ?: -1,
                    arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
                )
            }
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Enabling CHANGING makes the main layout animate its children's size changes, not only
        // adds and removes, so showing and hiding the image, question and buttons between
        // questions is animated.
        this.view?.findViewById<ConstraintLayout>(ru.talsalor.R.id.test_step_main_layout)?.layoutTransition?.enableTransitionType(
            LayoutTransition.CHANGING
        )
    }

    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        // Back is always reported as consumed, which leaves the actual navigation decision to the
        // presenter.
        presenter.onBackPressed()
        return true
    }

    override fun initToolbar(title: String?) {
        postViewAction {
            val activity = lifecycleActivity as? AppCompatActivity
            if (null != activity) {
                activity.setSupportActionBar(view?.findViewById<Toolbar>(R.id.toolbar))
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                activity.supportActionBar?.setDisplayShowHomeEnabled(true)
                // A null title becomes an empty string rather than leaving the previous title in
                // place.
                view?.findViewById<Toolbar>(R.id.toolbar)!!.title = title.orEmpty()
                // The navigation icon goes down the same presenter path as the system back button.
                view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { presenter.onBackPressed() }
            }
        }
    }

    override fun initScreen(
        imageUrl: String,
        questionId: Int,
        questionText: String,
        answers: List<TestAnswerModel>,
        questionCurrentCount: Int,
        questionTotalCount: Int,
        currentMaximalQuestionsCount: Int
    ) {
        postViewAction {
            // A blank URL hides the image instead of loading it; the question text below follows
            // the same rule.
            if (imageUrl.isNotBlank()) {
                view?.findViewById<ImageView>(R.id.step_image)?.setVisible(true)
                view?.findViewById<ImageView>(R.id.step_image)?.load(imageUrl)
            } else {
                view?.findViewById<ImageView>(R.id.step_image)?.setVisible(false)
            }

            if (questionText.isNotBlank()) {
                view?.findViewById<TextView>(R.id.step_question)?.setVisible(true)
                view?.findViewById<TextView>(R.id.step_question)?.text = questionText
            } else {
                view?.findViewById<TextView>(R.id.step_question)?.setVisible(false)
            }

            // Only the first currentMaximalQuestionsCount answers are used, and only indexes 0 to
            // 5 have a button. For example, 8 answers with a maximum of 4 fill the first four
            // buttons, while a maximum of 10 still shows only six.
            val visibleAnswers = answers.take(currentMaximalQuestionsCount)
            // Every button is given the checkbox drawable tinted with the theme's colorSecondary,
            // but it only appears after a click.
            val icon = ColorUtil.getAttrColor(requireContext(), R.attr.colorSecondary)
                .let { context?.getTintDrawableWithIntColor(ru.talsalor.R.drawable.ic_button_checkbox, it) }
            // Buttons past the visible answers are never hidden here, so this relies on
            // clearScreen having run to avoid leftovers from a previous question.
            visibleAnswers
                .forEachIndexed { index, data ->
                    when (index) {
                        0 -> view?.findViewById<Button>(R.id.first_answer_button).initButton(data.text, icon, questionId, data.id)
                        1 -> view?.findViewById<Button>(R.id.second_answer_button).initButton(data.text, icon, questionId, data.id)
                        2 -> view?.findViewById<Button>(R.id.third_answer_button).initButton(data.text, icon, questionId, data.id)
                        3 -> view?.findViewById<Button>(R.id.fourth_answer_button).initButton(data.text, icon, questionId, data.id)
                        4 -> view?.findViewById<Button>(R.id.fifth_answer_button).initButton(data.text, icon, questionId, data.id)
                        5 -> view?.findViewById<Button>(R.id.sixth_answer_button).initButton(data.text, icon, questionId, data.id)
                    }
                }
            // The counter is split over two views: current 3 and total 10 render as "3" and "/10".
            view?.findViewById<TextView>(R.id.step_current_count)?.text = questionCurrentCount.toString()
            view?.findViewById<TextView>(R.id.step_total_count)?.text = "/$questionTotalCount"
        }
    }

    override fun clearScreen() {
        postViewAction {
            view?.let { view ->
                view.findViewById<ImageView>(R.id.step_image)?.setVisible(false)
                view.findViewById<TextView>(R.id.step_question)?.setVisible(false)
                view.findViewById<Button>(R.id.first_answer_button)?.let {
                    it.setVisible(false)
                    // Removing the end drawable drops the check mark that an earlier click left on
                    // this button.
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                view.findViewById<Button>(R.id.second_answer_button)?.let {
                    it.setVisible(false)
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                view.findViewById<Button>(R.id.third_answer_button)?.let {
                    it.setVisible(false)
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                view.findViewById<Button>(R.id.fourth_answer_button)?.let {
                    it.setVisible(false)
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                view.findViewById<Button>(R.id.fifth_answer_button)?.let {
                    it.setVisible(false)
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                view.findViewById<Button>(R.id.sixth_answer_button)?.let {
                    it.setVisible(false)
                    it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                // Scrolling back to the top starts the next question at its beginning rather than
                // where the last one was scrolled.
                view.findViewById<NestedScrollView>(R.id.test_content_scroll_view)?.scrollTo(0, 0)
            }
        }
    }

    override fun showExitConfirmationDialog(
        title: String,
        message: String,
        negativeButtonText: String,
        positiveButtonText: String
    ) {
        postViewAction {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText) { _, _ -> }
                .setPositiveButton(positiveButtonText) { _, _ -> presenter.onConfirmExitButtonClicked() }
                .show()
        }
    }

    // Shows the answer button; a click marks it with the icon and reports the answer.
    private fun Button?.initButton(text: String?, icon: Drawable?, questionId: Int, answerId: Int) {
        // Every step is a no-op on a null button. Reassigning the listener replaces the one bound
        // to the previous question and answer ids.
        this?.setVisible(true)
        this?.setText(text)
        this?.setOnClickListener {
            // The icon goes in the end slot and stays there until clearScreen. Clicking several
            // buttons marks each of them, since nothing here clears the others.
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            presenter.onAnswerClicked(questionId, answerId)
        }
    }

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_TYPE = "extra_item_type"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"

        /**
         * The model is stored only when non-null, so providePresenter then reads it back as null.
         */
        fun create(itemId: Int, itemModel: ItemViewModel? = null) = TestStepFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_ITEM_ID, itemId)
                itemModel?.let { putParcelable(EXTRA_ITEM_MODEL, it) }
            }
        }
    }
}
