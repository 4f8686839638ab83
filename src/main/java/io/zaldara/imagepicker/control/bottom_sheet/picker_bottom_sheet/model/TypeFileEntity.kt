/*
 * Kinds of entries in the files list: a directory, a file, or the back entry leading to the parent
 * directory.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model

enum class TypeFileEntity {
    DIRECTORY,
    FILE,
    BACK_DIRECTORY
}
