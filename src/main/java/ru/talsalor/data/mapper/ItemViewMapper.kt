/*
 * Flattens an ItemModel, which wraps a database item plus related lists such as modules, prices,
 * creators, files, categories and progress, into one ItemViewModel for display. Most fields are
 * copied from itemDbModel with empty or zero defaults. Author and publisher text are derived from
 * creators, and total duration and playback position from file durations and saved progress.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.other.room.ListConverter

object ItemViewMapper {

    fun map(input: ItemModel): ItemViewModel {
        // The id is the one field with no default: a null itemDbModel or a null id throws
        // NullPointerException here, before anything else is read.
        val id = input.itemDbModel?.id!!
        val type = ItemType.getEnumFromString(input.itemDbModel?.type)
        val itemSubType = ItemSubType.getEnumFromString(input.itemDbModel?.subType)
        val name = input.itemDbModel?.name ?: ""
        val description = input.itemDbModel?.description ?: ""
        val book = input.itemDbModel?.book
        val hybrid = input.itemDbModel?.hybrid
        val document = input.itemDbModel?.document
        val video = input.itemDbModel?.video
        val audio = input.itemDbModel?.audio
        // A Course is built for every item type, with year 0 and duration 0 when course data is
        // absent. Its modules are converted through ModuleDbMapper.
        val course = ItemModel.Course(
            input.itemDbModel?.course?.year ?: 0,
            input.itemDbModel?.course?.duration ?: 0f,
            input.moduleModels.map { ModuleDbMapper.mapFromDbModel(it) }
        )
        val game = input.itemDbModel?.game
        val test = input.itemDbModel?.test
        val inAppId = input.inAppId
        val priceRub = input.price
        // Takes the currency field of the first price entry, or an empty string when the list is
        // empty.
        val priceUsd = input.priceModels.firstOrNull()?.currency ?: ""
        val images = input.itemDbModel?.images ?: listOf()
        val creators = input.creatorModels
        val badges = input.badgeModels
        val files = input.fileModels
        val categoryIds = input.categoryIds.map { it.categoryId.toInt() }
        val relatedItemIds = input.itemDbModel?.relatedItems ?: listOf()
        // Authors are every creator whose type is neither publisher nor provider, joined by
        // ListConverter using full names.
        val authors = ListConverter.convertCreatorsListToString(
            input.creatorModels.filter { it.type != "publisher" && it.type != "provider" },
            shortName = false
        )
        val keywords = input.itemDbModel?.tags ?: listOf()
        // Only the first creator of type publisher is used; with none, the result is an empty
        // string.
        val publisher = input.creatorModels.firstOrNull {
            it.type == "publisher"
        }?.fullName ?: ""
        val inWishlist = input.inWishlist
        val purchased = input.purchased
        val pending = input.pending
        val archived = input.archived
        val totalDuration = when (ItemType.getEnumFromString(input.itemDbModel?.type)) {
            // For audio and video, every file's duration is summed. An empty list makes
            // reduceOrNull return null, which becomes 0.0. For example, files of 120 and 300 give
            // 420.0.
            ItemType.AUDIO, ItemType.VIDEO -> input.fileModels.map { it.duration }
                .reduceOrNull { acc, d -> acc + d }?.toDouble() ?: 0.0

            ItemType.COURSE -> input.itemDbModel?.course?.duration?.toDouble() ?: 0.0
            else -> {
                0.0
            }
        }
        val playingPos = when (ItemType.getEnumFromString(input.itemDbModel?.type)) {
            // For video, the position is the location of the first progress entry.
            ItemType.VIDEO -> input.readProgress.firstOrNull()?.location?.toDouble() ?: 0.0
            ItemType.AUDIO -> {
                // For audio, the chapter acts as a zero-based file index, and the position is the
                // total duration of the files up to and including it. Each duration is truncated
                // to Int before summing. For example, chapter 1 with files of 120, 300 and 60
                // gives 420.0. With no progress the index is 1, giving the first file's duration.
                val index =
                    (input.readProgress.firstOrNull()?.chapter ?: 0) + 1
                input.fileModels.take(index).sumOf { it.duration.toInt() }.toDouble()
            }

            else -> 0.0
        }
        val readProgress = input.readProgress
        val isActive = input.isActive

        // The arguments from id through playingPos are positional, so they must follow the order
        // of the ItemViewModel constructor.
        return ItemViewModel(
            id,
            type,
            itemSubType,
            name,
            description,
            book,
            hybrid,
            document,
            video,
            audio,
            course,
            game,
            test,
            inAppId,
            priceRub,
            priceUsd,
            images,
            creators,
            badges,
            files,
            categoryIds,
            relatedItemIds,
            authors,
            publisher,
            keywords,
            inWishlist,
            purchased,
            pending,
            archived,
            totalDuration,
            playingPos,
            readProgress = readProgress,
            isActive = isActive
        )
    }

}
