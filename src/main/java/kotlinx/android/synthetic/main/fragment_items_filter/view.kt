// Hand-written equivalent of the synthetic view properties (View receiver form) that Kotlin
// Android Extensions generated for layout fragment_items_filter.
package kotlinx.android.synthetic.main.fragment_items_filter.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.SyntheticViewFinder
import ru.talsalor.R

val View.filter_cancel_button get() = SyntheticViewFinder.find<Button>(this, R.id.filter_cancel_button)
val View.items_filter_refresh_layout get() = SyntheticViewFinder.find<SwipeRefreshLayout>(this, R.id.items_filter_refresh_layout)
val View.no_internet_layout get() = SyntheticViewFinder.find<LinearLayout>(this, R.id.no_internet_layout)
val View.no_internet_button_repeat get() = SyntheticViewFinder.find<MaterialButton>(this, R.id.no_internet_button_repeat)
