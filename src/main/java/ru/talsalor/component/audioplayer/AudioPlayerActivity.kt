package ru.talsalor.component.audioplayer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings

/**
 * Full-screen audio player for the audiobook given by the Int extra "item_id". It records the
 * book as the last opened audio item (the mini player and the music service read it) and hosts
 * AudioPlayerFragment.
 */
class AudioPlayerActivity : AppCompatActivity() {

    private val settings: Settings by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_player)
        setSupportActionBar(findViewById<Toolbar>(R.id.audio_player_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        if (savedInstanceState == null) showItem(intent)
    }

    /**
     * The notification reopens this activity with another item id.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showItem(intent)
    }

    private fun showItem(intent: Intent) {
        val itemId = intent.getIntExtra(EXTRA_ITEM_ID, -1)
        settings.saveLastItemId(itemId)
        settings.putLastOpenedItemIdForType(ItemType.AUDIO, itemId)
        settings.saveLastItemType(ItemType.AUDIO)
        settings.saveIsUserCloseMiniPlayer(false)
        supportFragmentManager.beginTransaction()
            .replace(R.id.audio_player_container, AudioPlayerFragment.createInstance(itemId))
            .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        const val EXTRA_ITEM_ID = "item_id"
    }
}
