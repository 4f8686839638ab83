/*
 * Shows a list of navigation items handed in by the caller and returns the tapped item's file path
 * and title as the activity result. The companion helper puts the list in the intent and starts
 * this screen with the chapter-selection request code. onCreate reads the list back, binds it to
 * the list view through ChapterAdapter, and makes a row click set RESULT_OK and finish. The Up
 * button returns RESULT_CANCELED instead, and a stored brightness is applied only when it is zero
 * or more.
 */
package ru.talsalor.component.reader.engine.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.component.reader.engine.chapter.ChapterAdapter
import ru.talsalor.component.reader.engine.model.NavigationItem
import ru.talsalor.environment.Settings
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.component.reader.engine.other.ConstsUtil

class ChaptersActivity : FullScreenActivity() {

    companion object {

        const val EXTRA_NAVIGATION_ITEMS = "EXTRA_NAVIGATION_ITEMS"
        const val EXTRA_NAVIGATION_ITEM_PATH = "EXTRA_NAVIGATION_ITEM_PATH"
        const val EXTRA_NAVIGATION_ITEM_TITLE = "EXTRA_NAVIGATION_ITEM_TITLE"

        /**
         * Callers should start the screen this way so the list sits under EXTRA_NAVIGATION_ITEMS,
         * the key onCreate reads back.
         */
        fun startActivityForResult(from: Activity, navigationItems: ArrayList<NavigationItem>) {
            val intent = Intent(from, ChaptersActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_NAVIGATION_ITEMS, navigationItems)
            from.startActivityForResult(intent, ConstsUtil.REQUEST_CODE_SELECT_CHAPTER)
        }
    }

    private val settings: Settings by inject()

    private var navigationItems: ArrayList<NavigationItem>? = null

    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_chapters)
        this.navigationItems = intent.getParcelableArrayListExtra(EXTRA_NAVIGATION_ITEMS)
        // The !! throws if the intent has no list under EXTRA_NAVIGATION_ITEMS.
        val items = navigationItems!!
        val adapter = ChapterAdapter(this, R.layout.chapter_item, items)
        findViewById<ListView>(R.id.chapters_listview).adapter = adapter

        findViewById<ListView>(R.id.chapters_listview).setOnItemClickListener { _, _, i, _ ->
            val intent = Intent()
            // i is the clicked row's position in the same list given to the adapter, so the path
            // and title belong to the tapped row.
            intent.putExtra(EXTRA_NAVIGATION_ITEM_PATH, navigationItems!![i].filePath)
            intent.putExtra(EXTRA_NAVIGATION_ITEM_TITLE, navigationItems!![i].title)

            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        initToolBar()

        val brightness = settings.getBrightness()
        // A negative stored value skips the call; for example -1 leaves the window brightness
        // unchanged, while 0 is still applied.
        if (brightness >= 0) {
            DisplayUtil.changeBrightness(this, brightness)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up counts as a cancel, so the caller gets no path or title extras.
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolBar() {
        // The cast throws if the view with id toolbar_ci is not a Toolbar.
        val toolbar = findViewById<View>(R.id.toolbar_ci) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.hybrid_reader_chapters_title)
    }

}
