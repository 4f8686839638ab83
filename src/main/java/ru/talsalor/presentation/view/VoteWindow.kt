package ru.talsalor.presentation.view

import android.app.Dialog
import android.content.res.ColorStateList
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import ru.talsalor.R
import ru.talsalor.environment.Settings

/**
 * The "rate the app" window: five stars in the offer's accent colour. Choosing a star count closes
 * the window and hands the count to onVoteStarsClicked.
 */
class VoteWindow(
    activity: FragmentActivity,
    settings: Settings,
    private val onVoteStarsClicked: (Int) -> Unit
) : Dialog(activity) {

    init {
        setContentView(R.layout.window_vote)
        findViewById<RatingBar>(R.id.vote_rating_bar)?.apply {
            settings.currentOfferModel?.colors?.accentColor?.let { progressTintList = ColorStateList.valueOf(it) }
            setOnRatingBarChangeListener { _, rating, fromUser ->
                if (fromUser && rating > 0) {
                    dismiss()
                    onVoteStarsClicked(rating.toInt())
                }
            }
        }
    }
}
