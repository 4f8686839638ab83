/*
 * Shows a book's table of contents (its spine) for the item passed in the fragment arguments. Once
 * the view exists, the item id goes to the injected use case, which runs on the io scheduler and
 * delivers its result on the main thread. A non-empty result becomes one indented TextView per
 * entry, added to spines_layout. An empty result or an error shows a message that depends on
 * network state. The spineLoading flag and the disposable are shared by loadSpine and onStop,
 * which cancels the request and clears the flag.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.spine

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.text.HtmlCompat

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import org.koin.android.ext.android.inject

import ru.talsalor.R
import ru.talsalor.data.model.domain.SpineItem
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.usecases.spine.intefaces.GetSpineUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BaseFragment

class ItemDetailContentFragment : BaseFragment() {

    private val getSpineUseCase: GetSpineUseCase by inject()
    internal val networkStateReceiver: NetworkStateReceiver by inject()

    private var disposable: Disposable? = null

    override val layoutRes: Int = R.layout.fragment_item_detail_content

    /**
     * True from the moment a request is posted until it succeeds, fails or the fragment stops.
     */
    private var spineLoading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // load book spine
        val bookItem = arguments?.getParcelable<ItemViewModel>(EXTRA_ITEM_MODEL)
        // Without the item in the arguments, no load starts and the progress bar keeps whatever
        // state the layout gives it.
        bookItem?.let { loadSpine(it.id) }
    }

    override fun onStop() {
        super.onStop()
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        spineLoading = false
    }

    // loading spine by bookItemId
    private fun loadSpine(bookItemId: Int) {
        // Stops a second call from starting a duplicate request while one is in flight.
        if (spineLoading) return

        postViewAction {
            spineLoading = true
            // These lookups use !!, so a missing view throws here, while the callbacks below use
            // ?. because the view may be gone by then.
            view?.findViewById<ProgressBar>(R.id.progress_bar)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.message_textview)!!.visibility = View.INVISIBLE

            // Any earlier subscription is disposed before being replaced, so a stale result cannot
            // reach the views.
            if (disposable?.isDisposed == false) {
                disposable?.dispose()
            }

            disposable = getSpineUseCase.execute(bookItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { spine ->
                        spineLoading = false
                        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.INVISIBLE

                        onSpineLoaded(spine)
                    },
                    {
                        // Errors are logged and then handled exactly like an empty result, so the
                        // user sees the message rather than nothing.
                        DebugUtil.printStackTrace(it)

                        spineLoading = false
                        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.INVISIBLE

                        onSpineLoaded(null)

                    }
                )
        }
    }

    // callback on spine loaded
    private fun onSpineLoaded(spine: List<SpineItem>?) {
        postViewAction {
            // Null and empty lists share one path; connectivity decides whether the text says the
            // spine is unavailable or that there is no internet.
            if (spine == null || spine.isEmpty()) {
                view?.findViewById<TextView>(R.id.message_textview)?.visibility = View.VISIBLE
                if (networkStateReceiver.isInternetAvailable()) {
                    view?.findViewById<TextView>(R.id.message_textview)?.setText(R.string.card_item_spine_disabled)
                } else {
                    view?.findViewById<TextView>(R.id.message_textview)?.setText(R.string.error_no_internet_message_title)
                }
            } else {
                val context = context ?: return@postViewAction

                view?.findViewById<TextView>(R.id.message_textview)?.visibility = View.INVISIBLE

                // The lowest level in the list marks the root; for example, levels 1, 2, 2, 1 give
                // rootLevel 1, so both level-1 entries are bold.
                var rootLevel = spine[0].level
                for (item in spine) {
                    rootLevel = Math.min(rootLevel, item.level)
                }

                for (item in spine) {
                    addSpineItemTextView(item, item.level == rootLevel, context)
                }
            }
        }
    }

    internal fun addSpineItemTextView(spine: SpineItem, isRootLevelSpine: Boolean, context: Context) {
        val tv = TextView(context)
        tv.gravity = Gravity.START
        // The size is read as whole pixels and passed as pixels, so TextView applies no further
        // scaling.
        tv.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            1.0f * resources.getDimensionPixelSize(R.dimen.book_spine_text_size)
        )
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = resources.getDimensionPixelSize(R.dimen.spine_padding)
        // Left padding grows with depth: with spine_padding at 16px, a level-2 entry is indented
        // 32px.
        tv.setPadding(spine.level * margin, 0, margin, margin)

        if (isRootLevelSpine) {
            tv.text = HtmlCompat.fromHtml("<b>${spine.name}</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = spine.name
        }

        view?.findViewById<LinearLayout>(R.id.spines_layout)?.addView(tv)
    }

    companion object {
        const val EXTRA_ITEM_MODEL = "item_model_bundle"

        /**
         * Stores the item under EXTRA_ITEM_MODEL, the key onViewCreated reads back to pick the id
         * to load.
         */
        fun create(itemModel: ItemViewModel): ItemDetailContentFragment {
            val fragment = ItemDetailContentFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(EXTRA_ITEM_MODEL, itemModel)
            }
            return fragment
        }
    }

}
