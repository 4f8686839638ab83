/*
 * Converts item reading progress between the database pair (an item row plus per-content rows),
 * the domain ItemProgressModel and two network response shapes. Database mapping goes both ways;
 * network responses are only read in. Each content entry keeps its id, percent and update time
 * through every conversion.
 */
package ru.talsalor.data.mapper

import kotlin.Triple
import ru.talsalor.data.model.db.ContentProgressDbModel
import ru.talsalor.data.model.db.ItemProgressDbModel
import ru.talsalor.data.model.db.JointItemProgressDbModel
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.net.ProgressDataResponse
import ru.talsalor.data.model.net.ProgressOldDataResponse
import ru.talsalor.domain.common.ItemType

object JointItemProgressMapper {
    fun mapFromJointItemProgressDbModel(input: JointItemProgressDbModel) = ItemProgressModel(
        input.itemProgress.itemId,
        input.itemProgress.itemType,
        input.itemProgress.percent,
        input.itemProgress.location,
        input.itemProgress.chapter,
        input.itemProgress.cfi,
        input.contentProgress.map {
            ContentProgressModel(
                it.contentId,
                it.percent,
                it.updatedAt
            )
        },
        input.itemProgress.updatedAt
    )

    /**
     * The item id is copied into each content row as its owner. A null cfi is stored as an empty
     * string, so reading it back gives an empty string rather than null.
     */
    fun mapToJointItemProgressDbModel(input: ItemProgressModel): JointItemProgressDbModel {
        return JointItemProgressDbModel(
            ItemProgressDbModel(
                input.itemId,
                input.itemType,
                input.percent,
                input.location,
                input.chapter,
                input.cfi ?: "",
                input.updatedAt
            ), input.contentProgress.map {
                ContentProgressDbModel(
                    it.contentId,
                    input.itemId,
                    it.percent,
                    it.updatedAt
                )
            }
        )
    }

    /**
     * The triple carries the old response, the item id and the item type. The old format has a
     * single progress value, which is used as both percent and location, and a missing updated_at
     * becomes 0.
     */
    fun mapFromOldItemProgressNetModel(input: Triple<ProgressOldDataResponse, Int, ItemType>) =
        ItemProgressModel(
            input.second,
            input.third.value,
            input.first.progress,
            input.first.progress,
            input.first.chapter,
            input.first.cfi,
            input.first.content_progress.map {
                ContentProgressModel(
                    it.content_id,
                    it.percent,
                    it.updated_at
                )
            },
            input.first.updated_at ?: 0
        )


    /**
     * Any field of the newer response may be null. A missing item id becomes -1, the type an empty
     * string, percent and location 0.0, the index 0 and the contents an empty list, while cfi
     * stays nullable. The index fills the chapter slot.
     */
    fun mapFromItemProgressNetModel(input: ProgressDataResponse) = ItemProgressModel(
        input.item_id ?: -1,
        input.item_type ?: "",
        input.position?.percent ?: 0.0,
        input.position?.location ?: 0.0,
        input.position?.index ?: 0,
        input.position?.cfi,
        input.position?.contents?.map {
            ContentProgressModel(
                it.content_id,
                it.percent,
                it.updated_at
            )
        } ?: listOf(),
        input.position?.updated_at ?: 0

    )
}
