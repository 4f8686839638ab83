package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet

import android.content.Context

/**
 * What the picker's adapters and rows need from the screen that hosts them.
 */
interface IPickerContext {
    val context: Context
}
