// Hand-written equivalent of the synthetic view properties that Kotlin Android Extensions
// generated for layout fragment_categories.
package kotlinx.android.synthetic.main.fragment_categories

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.SyntheticViewFinder
import ru.talsalor.R

/**
 * Unlike getters built on requireView(), these pass the nullable view to SyntheticViewFinder, so
 * they give null instead of throwing before a view exists or after it is destroyed.
 */
val Fragment.categories_recyclerview get() = SyntheticViewFinder.find<RecyclerView>(view, R.id.categories_recyclerview)
val Fragment.categories_refresh_layout get() = SyntheticViewFinder.find<SwipeRefreshLayout>(view, R.id.categories_refresh_layout)
/**
 * The no-internet layout and its repeat button are found the same way, each read searching again
 * from the fragment's root view.
 */
val Fragment.no_internet_layout get() = SyntheticViewFinder.find<LinearLayout>(view, R.id.no_internet_layout)
val Fragment.no_internet_button_repeat get() = SyntheticViewFinder.find<MaterialButton>(view, R.id.no_internet_button_repeat)
