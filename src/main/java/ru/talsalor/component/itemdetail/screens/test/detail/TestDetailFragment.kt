/*
 * Acts as the Moxy view for a test's detail screen. Moxy obtains TestDetailPresenter through
 * providePresenter, which resolves it from the Koin default scope with the item id and model that
 * create wrote into the arguments. The presenter then calls initToolbar and initScreen with the
 * text to show, and both defer their view work through postViewAction. Every button or back event
 * is handed back to the presenter.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.load
import ru.talsalor.presentation.global.BaseFragment

class TestDetailFragment : BaseFragment(), TestDetailView {

    /**
     * Set by TestDetailFragment$$PresentersBinder, not by Koin directly.
     */
    @InjectPresenter
    internal lateinit var presenter: TestDetailPresenter

    override val layoutRes: Int = R.layout.fragment_test_detail

    @ProvidePresenter
    fun providePresenter(): TestDetailPresenter {
        return getDefaultScope().get {
            // An id of -1 means the arguments hold no id; the model is null when create was called
            // without one.
            val itemId = arguments?.getInt(EXTRA_ITEM_ID, -1) ?: -1
            val itemModel = arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
            parametersOf(itemId, itemModel)
        }
    }

    /**
     * Returning true marks the back press as consumed here; the presenter decides what happens
     * next.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun initToolbar(title: String) {
        postViewAction {
            (lifecycleActivity as? AppCompatActivity)?.apply {
                setSupportActionBar(view?.findViewById(R.id.test_detail_toolbar))
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setDisplayShowHomeEnabled(true)
                requireView().findViewById<Toolbar>(R.id.test_detail_toolbar).title = title ?: ""

                // The toolbar's up arrow goes to the same presenter callback as the system back
                // press.
                view?.findViewById<Toolbar>(R.id.test_detail_toolbar)?.setNavigationOnClickListener {
                    presenter.onBackPressed()
                }
            }
        }
    }

    override fun initScreen(testName: String, topTitle: String, imageUrl: String, bottomTitle: String) {
        postViewAction {
            view?.findViewById<TextView>(R.id.test_name)?.text = testName
            view?.findViewById<TextView>(R.id.top_title)?.text = topTitle

            // A blank URL skips loading and leaves the image view as the layout defines it.
            if (imageUrl.isNotBlank()) {
                view?.findViewById<ImageView>(R.id.detail_image)?.load(imageUrl)
            }

            view?.findViewById<TextView>(R.id.bottom_title)?.text = bottomTitle

            view?.findViewById<Button>(R.id.start_test_button)?.setOnClickListener {
                presenter.onStartTestButtonClicked()
            }
        }
    }

    companion object {
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_MODEL = "extra_item_model"
        private const val EXTRA_ITEM_TYPE = "extra_item_type"

        /**
         * The model goes into the bundle only when it is non-null, which is why providePresenter
         * must cope with a null model.
         */
        fun create(itemId: Int, itemModel: ItemViewModel? = null): TestDetailFragment =
            TestDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ITEM_ID, itemId)
                    itemModel?.let {
                        putParcelable(EXTRA_ITEM_MODEL, it)
                    }
                }
            }
    }

}
