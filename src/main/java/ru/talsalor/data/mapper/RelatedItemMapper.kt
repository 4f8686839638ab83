/*
 * Maps related-item responses to RelatedItemModel, turning the type string into ItemType, and
 * orders mapped lists by content group.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.RelatedItemModel
import ru.talsalor.data.model.net.RelatedItemResponse
import ru.talsalor.domain.common.ItemType

object RelatedItemMapper {

    fun mapToDbModel(input: RelatedItemModel): RelatedItemModel =
        RelatedItemModel()

    fun mapFromDbModel(input: RelatedItemModel): RelatedItemModel =
        RelatedItemModel()

    fun mapToNetModel(input: RelatedItemModel): RelatedItemResponse =
        RelatedItemResponse()

    fun mapFromNetModel(input: RelatedItemResponse): RelatedItemModel =
        RelatedItemModel(
            input.id,
            ItemType.getEnumFromString(input.type),
            input.is_summary
        )

    /**
     * Each item is mapped as in the single-item version, then the whole list is regrouped by
     * sortedBookAudioVideo.
     */
    fun mapFromNetModel(input: List<RelatedItemResponse>): List<RelatedItemModel> =
        input.map {
            RelatedItemModel(it.id, ItemType.getEnumFromString(it.type), it.is_summary)
        }.sortedBookAudioVideo()

    /**
     * Builds the result with eleven filter passes over the list: non-summary books and audio, then
     * summary books, audio and video, then non-summary video, then documents, hybrids, courses,
     * games and tests whatever their summary flag. filter keeps input order, so order within a
     * group is preserved. For example, [VIDEO summary, BOOK, AUDIO summary] becomes [BOOK, AUDIO
     * summary, VIDEO summary]. An item whose type matches no filter is left out.
     */
    private fun List<RelatedItemModel>.sortedBookAudioVideo(): List<RelatedItemModel> {
        val converted = this
        val sorted = mutableListOf<RelatedItemModel>()

        sorted.apply {
            //лонгриды
            addAll(converted.filter { it.type == ItemType.BOOK && !it.isSummary })
            addAll(converted.filter { it.type == ItemType.AUDIO && !it.isSummary })
            //саммари
            addAll(converted.filter { it.type == ItemType.BOOK && it.isSummary })
            addAll(converted.filter { it.type == ItemType.AUDIO && it.isSummary })
            addAll(converted.filter { it.type == ItemType.VIDEO && it.isSummary })
            //видеоуроки
            addAll(converted.filter { it.type == ItemType.VIDEO && !it.isSummary })
            //остальное
            addAll(converted.filter { it.type == ItemType.DOCUMENT })
            addAll(converted.filter { it.type == ItemType.HYBRID })
            addAll(converted.filter { it.type == ItemType.COURSE })
            addAll(converted.filter { it.type == ItemType.GAME })
            addAll(converted.filter { it.type == ItemType.TEST })
        }

        return sorted.toList()
    }
}
