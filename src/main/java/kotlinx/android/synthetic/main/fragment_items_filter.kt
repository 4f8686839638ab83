// Hand-written equivalent of the synthetic view properties that Kotlin Android Extensions
// generated for layout fragment_items_filter.
package kotlinx.android.synthetic.main.fragment_items_filter

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.SyntheticViewFinder
import ru.talsalor.R

/**
 * Each access calls find again with Fragment.view, which is null before onCreateView and after
 * onDestroyView.
 */
val Fragment.items_filter_recyclerview get() = SyntheticViewFinder.find<RecyclerView>(view, R.id.items_filter_recyclerview)
/**
 * Toolbar here is the AppCompat class from the imports, not android.widget.Toolbar.
 */
val Fragment.items_filter_toolbar get() = SyntheticViewFinder.find<Toolbar>(view, R.id.items_filter_toolbar)
/**
 * Button is written out in full because this file does not import android.widget.
 */
val Fragment.filter_accept_button get() = SyntheticViewFinder.find<android.widget.Button>(view, R.id.filter_accept_button)
val Fragment.filter_cancel_button get() = SyntheticViewFinder.find<android.widget.Button>(view, R.id.filter_cancel_button)
