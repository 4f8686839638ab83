/*
 * Activity extensions that look up the bookmarks list and its empty-state layout by id. Nothing is
 * cached, so every read searches again.
 */
package kotlinx.android.synthetic.main.activity_bookmarks

import android.app.Activity
import android.widget.LinearLayout
import ru.talsalor.R
import ru.talsalor.component.reader.engine.views.EnhancedListView

val Activity.bookmarks_listview: EnhancedListView get() = findViewById(R.id.bookmarks_listview)
val Activity.bookmarks_listview_empty: LinearLayout get() = findViewById(R.id.bookmarks_listview_empty)
