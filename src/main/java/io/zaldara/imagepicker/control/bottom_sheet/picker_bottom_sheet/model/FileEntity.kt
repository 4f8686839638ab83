/*
 * Immutable record of one file's name, path, type, size and change time.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model

data class FileEntity(
    val name: String,
    val path: String,
    val type: TypeFileEntity,
    val size: Long,
    val lastChangeDate: Long
)
