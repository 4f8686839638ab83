/*
 * Base class for a mini player that is shown in an activity's bottom sheet and reloads the last
 * opened item. A caller passes an activity to updateMiniPlayer, which first builds the click
 * listener, then starts loading the item and observes it, then wires the sheet's views and runs
 * the subclass hook. The view model publishes the loaded item, and the one-shot observer stores it
 * in currentItemModel for the click listener. Subclasses fill the views through
 * fillMiniPlayerFields and may override stopMiniPlayer.
 */
package ru.talsalor.component.miniplayer

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.talsalor.R
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.extension.setVisible
import java.lang.ref.WeakReference

abstract class MiniPlayer(activityReference: WeakReference<FragmentActivity>) {
    /**
     * Replaced by updateMiniPlayer, so the view lookups below always use the most recently passed
     * activity.
     */
    protected var activityReference: WeakReference<FragmentActivity>
    // The view model is bound to the activity available at construction time
    protected val miniPlayerViewModel: MiniPlayerViewModel by (activityReference.get() as ViewModelStoreOwner?)
        ?.viewModel<MiniPlayerViewModel>()!!
    /**
     * Stays null until the observer in currentItemForMiniPlayer gets the matching item, and clicks
     * do nothing until then.
     */
    var currentItemModel: ItemViewModel? = null
    /**
     * Null until updateClickListener runs, so it must be called before defineMiniPlayer hands it
     * to the views.
     */
    var clickListener: View.OnClickListener? = null


    init {
        this.activityReference = activityReference
    }

    /**
     * Defines all click listeners and other common data for mini player.
     */
    open fun defineMiniPlayer() {

        //todo Понять нужно ли кастовать context в fragmentActivity ???
        activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerGoToButton)
            ?.setOnClickListener(clickListener)
        activityReference.get()?.findViewById<TextView>(R.id.miniPlayerTitle)
            ?.setOnClickListener(clickListener)
        activityReference.get()?.findViewById<TextView>(R.id.miniPlayerSubTitle)
            ?.setOnClickListener(clickListener)
        activityReference.get()?.findViewById<FrameLayout>(R.id.miniPlayerFrame)
            ?.setOnClickListener(clickListener)
        // The close button hides the sheet and stores that the user closed it, instead of opening
        // the item.
        activityReference.get()?.findViewById<ImageButton>(R.id.miniPlayerCloseButton)?.setOnClickListener { v: View? ->
            hideMiniPlayer()
        }
        defineBottomSheetStateListener()
    }

    open fun defineBottomSheetStateListener() {

        //todo Понять нужно ли кастовать context в fragmentActivity ???
        val bottomSheetLayout: View? = activityReference.get()?.findViewById(R.id.miniPlayerBottomSheet)
    }

    /**
     * A getter with side effects: each read starts a new fetch and attaches a new observer, and
     * the returned value is Unit.
     */
    private val currentItemForMiniPlayer: Unit
        get() {
            val owner: FragmentActivity = activityReference.get() ?: return
            // The item id is chosen by the item type that was stored last, the same id
            // MiniPlayerManager checks before it builds this player.
            val lastOpenedItemId: Int = miniPlayerViewModel.settings.getLastOpenedItemIdForType(miniPlayerViewModel.settings.lastItemType)
            miniPlayerViewModel.getItemById(lastOpenedItemId)
            miniPlayerViewModel.liveItemModel.observe(
                owner,
            ) { itemModel: ItemViewModel? ->
                if (itemModel == null || itemModel.id != lastOpenedItemId) return@observe
                //todo Есть какое-то лучшее решение?
                currentItemModel = itemModel
                fillMiniPlayerFields(itemModel)
                // Removes every observer for this owner, so the item is applied only once per
                // updateMiniPlayer call.
                miniPlayerViewModel.liveItemModel.removeObservers(owner)
            }
        }

    open fun fillMiniPlayerFields(itemModel: ItemViewModel) {
    }

    open fun hideMiniPlayer() {

        //todo Понять нужно ли кастовать context в fragmentActivity ???
        val bottomSheet: View? = activityReference.get()?.findViewById(R.id.miniPlayerBottomSheet)
        if (bottomSheet != null) {
            bottomSheet.setVisible(false)
        }
        // Once this flag is saved, MiniPlayerManager's check returns false and keeps the sheet
        // hidden on later inits.
        miniPlayerViewModel.settings.saveIsUserCloseMiniPlayer(true)
    }

    open fun stopMiniPlayer() {}

    private fun updateClickListener() {
        clickListener = View.OnClickListener { view: View? ->
            if (currentItemModel == null) return@OnClickListener
            miniPlayerViewModel.itemScreenRouter.openItem(currentItemModel!!)
        }
    }

    fun updateMiniPlayer(activity: WeakReference<FragmentActivity>) {
        activityReference = activity
        updateClickListener()
        // The value is not used; it is read here only to start the load and attach the observer.
        currentItemForMiniPlayer
        defineMiniPlayer()
        defineSpecialDataForMiniPlayer()
    }

    open fun defineSpecialDataForMiniPlayer() {}
}
