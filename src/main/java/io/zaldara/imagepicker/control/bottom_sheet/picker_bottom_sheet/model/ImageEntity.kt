/*
 * Holds one image's file-system path, as found by the images repository.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model

data class ImageEntity (val path: String)
