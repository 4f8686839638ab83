package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.adapter_files.view_holders

/**
 * Row kinds of the files list; the ordinals are the adapter's view types.
 */
enum class FileViewHolderTypes {
    DIRECTORY,
    FILE,
    BACK_DIRECTORY
}
