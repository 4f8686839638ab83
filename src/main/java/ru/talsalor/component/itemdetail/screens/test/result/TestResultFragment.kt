/*
 * Shows the result of a test in a fragment whose screen is driven by a Moxy presenter. The
 * companion's create packs an item id, an optional item model and optional answers into the
 * arguments, and providePresenter reads them back to get the presenter from the Koin default
 * scope. The view methods initToolbar, initScreen and showInternetNotAvailableScreen each defer
 * their work through postViewAction and fill views looked up by id. Clicks on the navigation
 * arrow, the "open all" text, list items and the retry button are forwarded to the presenter.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import android.os.Bundle
import android.text.Spannable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.jetbrains.anko.textColor
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.component.showcase.adapters.ShowcaseItemsAdapter
import ru.talsalor.component.showcase.common.MarginItemDecoration
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

class TestResultFragment : BaseFragment(), TestResultView {

    @InjectPresenter
    internal lateinit var presenter: TestResultPresenter

    @ProvidePresenter
    fun providePresenter(): TestResultPresenter {
        // Presenter parameters: item id, item model, answers
        return getDefaultScope().get {
            // Missing arguments fall back to -1 for the id, null for the model and an empty list
            // for the answers, so the presenter always gets three parameters in this order.
            parametersOf(
                arguments?.getInt(EXTRA_ITEM_ID, -1)?: -1,
                arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL),
                arguments?.getParcelableArrayList<AnswerData>(EXTRA_ANSWERS)?: emptyList<AnswerData>()
            )
        }
    }

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"
        private const val EXTRA_ANSWERS = "extra_answers"

        /**
         * Only a non-null model and non-null answers are stored. The answers are copied into an
         * ArrayList because putParcelableArrayList takes one. A null argument therefore reads back
         * as null or as an empty list in providePresenter.
         */
        fun create(
            itemId: Int,
            itemModel: ItemViewModel? = null,
            answers: List<AnswerData>? = null
        ) = TestResultFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_ITEM_ID, itemId)
                itemModel?.let { putParcelable(EXTRA_ITEM_MODEL, it) }
                answers?.let { putParcelableArrayList(EXTRA_ANSWERS, ArrayList(it)) }
            }
        }
    }

    override val layoutRes: Int = R.layout.fragment_test_result

    /**
     * Returns true, so the back press counts as handled here after both the base handling and the
     * presenter have run.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun initToolbar(title: String) {
        postViewAction {
            // If the host activity is not an AppCompatActivity, the cast gives null and the
            // toolbar is left untouched.
            val activity = activity as? AppCompatActivity
            activity?.let {
                it.setSupportActionBar(view?.findViewById(R.id.toolbar))
                it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                it.supportActionBar?.setDisplayShowHomeEnabled(true)
                view?.findViewById<Toolbar>(R.id.toolbar)!!.title = title ?: ""
                // The navigation arrow calls presenter.onBackPressed directly, without the base
                // class handling that onBackPressed above also runs.
                view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { presenter.onBackPressed() }
            }
        }
    }

    override fun initScreen(
        testResultSubtitle: String,
        testResultScoreText: Spannable,
        testResultScoreTitle: String,
        testResultDescription: String,
        advice: String,
        imageUrl: String,
        itemModels: List<ItemViewModel>,
        openAllButtonColor: Int
    ) {
        postViewAction {
            view?.findViewById<TextView>(R.id.test_result_subtitle)?.text = testResultSubtitle
            view?.findViewById<TextView>(R.id.test_result_score)?.text = testResultScoreText
            view?.findViewById<TextView>(R.id.test_result_score_title)?.text = testResultScoreTitle

            // A blank description hides the description view instead of showing empty text.
            if (testResultDescription.isNotBlank()) {
                view?.findViewById<TextView>(R.id.test_result_description)?.apply {
                    setVisible(true)
                    text = testResultDescription
                }
            } else {
                view?.findViewById<TextView>(R.id.test_result_description)?.setVisible(false)
            }

            // A blank URL leaves the image view as it already is.
            if (imageUrl.isNotBlank()) {
                view?.findViewById<ImageView>(R.id.test_result_image)?.load(imageUrl)
            }

            view?.findViewById<TextView>(R.id.items_title)?.text = advice

            val recycler = view?.findViewById<RecyclerView>(R.id.items_list)!!
            val context = recycler.context
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // "Open all" hands the advice text and the whole item list to the presenter.
            view?.findViewById<TextView>(R.id.open_all)?.setOnClickListener {
                presenter.onCategoryClick(advice, itemModels)
            }
            view?.findViewById<TextView>(R.id.open_all)?.textColor = openAllButtonColor

            view?.findViewById<RecyclerView>(R.id.items_list)?.apply {
                setLayoutManager(layoutManager)
                // Each call builds a new adapter. Item clicks go to presenter.onItemClick with
                // false as the second argument.
                val showcaseItemsAdapter = ShowcaseItemsAdapter(
                    contentType = ContentType.ITEMS_IN_TEST_RESULT,
                    itemClick = { presenter.onItemClick(it, false) },
                    fragmentTag = fragmentTag
                )
                showcaseItemsAdapter.itemsList = itemModels
                val lm = this.layoutManager as LinearLayoutManager
                val itemDecoration = MarginItemDecoration(
                    lm.orientation,
                    resources.getDimension(R.dimen.default_items_showcase_padding).toInt()
                )
                // The margin decoration is added only when none is present, so repeated initScreen
                // calls don't stack margins. For example, after a second call the decoration count
                // is still 1.
                if (itemDecorationCount == 0) {
                    addItemDecoration(itemDecoration)
                }
                adapter = showcaseItemsAdapter
            }
        }
    }

    /**
     * show = true hides the scroll view and shows the no-internet layout, and show = false does
     * the reverse.
     */
    override fun showInternetNotAvailableScreen(show: Boolean) {
        postViewAction {
            view?.findViewById<NestedScrollView>(R.id.test_result_scroll_view)?.setVisible(!show)
            view?.findViewById<LinearLayout>(R.id.no_internet_layout)?.setVisible(show)
            val button = view?.findViewById<MaterialButton>(R.id.no_internet_button_repeat)
            // Retry shows the scroll view again before asking the presenter to retry. The
            // no-internet layout stays visible until showInternetNotAvailableScreen is called
            // again.
            button?.setOnClickListener {
                view?.findViewById<NestedScrollView>(R.id.test_result_scroll_view)?.setVisible(true)
                presenter.onTryAgainButtonClicked()
            }
        }
    }

}
