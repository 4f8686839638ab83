package io.zaldara.imagepicker

import android.graphics.Color
import androidx.fragment.app.FragmentManager
import io.reactivex.Observer
import io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.PickerBottomSheet
import java.io.File

/**
 * The shared image and file picker: its caller sets it up, then shows it; each chosen file goes to
 * finishSelectObserver.
 */
class Picker private constructor() {
    /** At most this many images are offered. */
    var imageMaxSize: Int = 10

    /** The colour of the picker's send action. */
    var accentColor: Int = Color.BLACK

    /** The height in pixels the picker opens at. */
    var startHeightPicker: Int = 0

    /** Extensions of the files offered, without the dot; empty offers every file. */
    var allowFileTypes: ArrayList<String> = ArrayList()

    var finishSelectObserver: Observer<File>? = null

    fun show(fragmentManager: FragmentManager) {
        PickerBottomSheet().show(fragmentManager, PickerBottomSheet.TAG)
    }

    companion object {
        private val instance = Picker()

        @JvmStatic
        fun getInstance(): Picker = instance
    }
}
