/*
 * Hosts a course video detail screen: on creation it plays a fade-in transition, inflates the
 * layout and places one CourseVideoDetailFragment in the player container. The fragment is built
 * from the item model and video id passed in the launching intent.
 */
package ru.talsalor.component.itemdetail.course

import android.os.Bundle
import ru.talsalor.R
import ru.talsalor.component.itemdetail.course.courseVideoDetail.CourseVideoDetailFragment
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.presentation.global.BaseActivity

class VideoCourseActivity : BaseActivity() {

    companion object {
        const val EXTRA_VIDEO_ID = "VIDEO_ID"
        const val EXTRA_ITEM_MODEL = "ITEM_MODEL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fadein, R.anim.fade_stay)
        setContentView(R.layout.activity_video_course)
        defineFragment()
    }

    private fun defineFragment(){
        // The container check skips adding a second fragment when the fragment manager has already
        // restored one, for example after rotation.
        if (supportFragmentManager.findFragmentById(R.id.video_player_container) == null) {
            var fragment = createFragment()
            supportFragmentManager.beginTransaction().add(R.id.video_player_container, fragment).commit()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // The fade-out runs after finish so the closing screen leaves with its own transition.
        overridePendingTransition(R.anim.fade_stay, R.anim.fadeout)
    }

    /**
     * A missing video id extra arrives as -1.
     */
    private fun createFragment(): CourseVideoDetailFragment = CourseVideoDetailFragment.create(
        intent.getParcelableExtra<ItemViewModel>(EXTRA_ITEM_MODEL),
        intent.getIntExtra(EXTRA_VIDEO_ID, -1)
    )
}
