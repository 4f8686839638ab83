/*
 * Turns a filter type from the network response into a display model. The type string is parsed to
 * a FilterType, and each known value gets its own label string resource, an icon drawable, the
 * server's active flag and a sort weight. The object holds no state.
 */
package ru.talsalor.data.mapper

import ru.talsalor.R
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.net.FilterTypesResponse
import ru.talsalor.domain.common.FilterType

object FilterTypeMapper {
    fun mapFromNetModel(input: FilterTypesResponse): FilterTypeModel {
        // getEnumFromString picks the branch. A string that parses to none of the listed values
        // falls through to the else branch at the end.
        val filterType = FilterType.getEnumFromString(input.type)
        // Each known type has its own weight from 1 to 8 (COURSE 1 through BOOK 8). Keep
        // the values distinct when adding a type.
        return when (filterType) {
            FilterType.BOOK -> FilterTypeModel(
                filterType,
                R.string.item_type_book_filter,
                R.drawable.item_type_icon_book,
                input.is_active,
                weight = 8
            )

            // Each summary variant reuses the icon of its base kind (book, video or audio) but has
            // its own label and weight.
            FilterType.SUMMARY -> FilterTypeModel(
                filterType,
                R.string.item_type_summary_filter,
                R.drawable.item_type_icon_book,
                input.is_active,
                weight = 5
            )

            FilterType.VIDEO -> FilterTypeModel(
                filterType,
                R.string.item_type_video_filter,
                R.drawable.item_type_icon_video,
                input.is_active,
                weight = 6
            )

            FilterType.VIDEO_SUMMARY -> FilterTypeModel(
                filterType,
                R.string.item_type_video_summary_filter,
                R.drawable.item_type_icon_video,
                input.is_active,
                weight = 3
            )

            FilterType.AUDIO -> FilterTypeModel(
                filterType,
                R.string.item_type_audio_filter,
                R.drawable.item_type_icon_audio,
                input.is_active,
                weight = 7
            )

            FilterType.AUDIO_SUMMARY -> FilterTypeModel(
                filterType,
                R.string.item_type_audio_summary_filter,
                R.drawable.item_type_icon_audio,
                input.is_active,
                weight = 4
            )

            FilterType.COURSE -> FilterTypeModel(
                filterType,
                R.string.item_type_course_filter,
                R.drawable.item_type_icon_course,
                input.is_active,
                weight = 1
            )

            FilterType.DOCUMENT -> FilterTypeModel(
                filterType,
                R.string.item_type_document_filter,
                R.drawable.item_type_icon_document,
                input.is_active,
                weight = 2
            )

            else -> {
                // In the fallback, both resource ids are -1 and both flags are false, so
                // input.is_active is dropped. Since -1 is not a valid resource id, code that reads
                // these fields has to test for it before resolving them as a string or drawable.
                FilterTypeModel(filterType, -1, -1, false, false)
            }
        }
    }
}
