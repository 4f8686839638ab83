/*
 * Turns one joint item response from the network into an ItemModel that bundles every database row
 * for that item. map first builds the ItemDbModel with its resolved id, then attaches one
 * type-specific sub-model (game, book, course and so on). Moshi then serializes that sub-model
 * into the external JSON string. Finally, map derives category, badge, price, ranking, creator and
 * file rows, keyed by the item id. Missing fields fall back to empty strings, zeros, empty lists
 * or fixed defaults instead of nulls.
 */
package ru.talsalor.data.mapper

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.random.Random
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.data.model.db.ContentDbModel
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.db.ItemBadgeDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel
import ru.talsalor.data.model.db.ItemDbModel
import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.db.ItemRatingModel
import ru.talsalor.data.model.db.ItemRecommendationModel
import ru.talsalor.data.model.db.ModuleDbModel
import ru.talsalor.data.model.db.PriceDbModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType

object JointItemResponseMapper {


    /**
     * Maps input into a new ItemModel. order and orderType choose which ranking row, if any, is
     * attached. Both default to 0, which attaches none.
     */
    fun map(
        input: JointItemResponse,
        order: Int = 0,
        orderType: Int = 0
    ): ItemModel {
        // Starts empty and is filled step by step. Later steps read output.itemDbModel back, so it
        // must be set before the type branch and the JSON step.
        val output = ItemModel()
        // Resolved once and reused for the id rule, the sub-model branch and the file mapping. The
        // JSON step resolves the type again from the same string, so both agree.
        val itemType = ItemType.getEnumFromString(input.type)
        // Tags arrive as one comma-separated string with parts left untrimmed: "a,b" becomes
        // ["a","b"] and "a, b" becomes ["a"," b"]. A null or empty string gives an empty list.
        output.itemDbModel = ItemDbModel(
            // Games without a server id get one derived from their name, or a random one
            id = if (itemType == ItemType.GAME)
                if (input.id <= 0)
                    input.name?.hashCode() ?: Random.nextInt()
                else
                    input.id
            else
                input.id,
            type = input.type ?: "",
            subType = input.info?.sub_type ?: ItemSubType.FULL.value,
            name = input.name ?: "",
            description = input.description ?: "",
            tags = if (input.tags.isNullOrEmpty()) emptyList() else input.tags.split(","),
            badges = input.badges ?: emptyList(),
            isActive = input.is_active ?: true,
            children = input.children ?: emptyList(),
            external = "",
            images = input.images?.map(ImageMapper::mapFromNetModel) ?: emptyList(),
            relatedItems = RelatedItemMapper.mapFromNetModel(input.related_items ?: emptyList())
        )
        // Only the branch for the item's own type assigns a sub-model, so at most one of game,
        // book, hybrid, document, audio, video, course or test is set. An unmatched type gets
        // none.
        when (itemType) {
            ItemType.GAME -> output.itemDbModel?.apply {
                game = ItemModel.Game(
                    input.url ?: ""
                )
            }
            ItemType.BOOK -> output.itemDbModel?.apply {
                book = ItemModel.Book(
                    input.year ?: 0,
                    input.key ?: "",
                    input.progress ?: 0.0,
                    input.info?.paper_pages ?: 0
                )
            }
            ItemType.HYBRID -> output.itemDbModel?.apply {
                hybrid = ItemModel.Hybrid(
                    input.year ?: 0,
                    input.key ?: "",
                    input.time ?: "",
                    input.progress ?: 0.0,
                    input.info?.paper_pages ?: 0
                )
            }
            ItemType.DOCUMENT -> output.itemDbModel?.apply {
                document = ItemModel.Document(
                    input.year ?: 0,
                    input.info?.paper_pages ?: 0
                )
            }
            ItemType.AUDIO -> output.itemDbModel?.apply {
                audio = ItemModel.Audio(
                    year = input.year ?: 0,
                    input.info?.duration ?: 0.0f
                )
            }
            ItemType.VIDEO -> output.itemDbModel?.apply {
                video = ItemModel.Video(
                    input.year ?: 0,
                    input.info?.duration ?: 0.0f,
                    input.progress ?: 0.0
                )
            }
            // Course items also build a module tree in which each module carries its lessons as
            // ContentDbModel rows and each lesson carries file rows. A null content list gives no
            // modules.
            ItemType.COURSE -> {
                // Modules and lessons without info get id 0, so several can share that id.
                // contentIds follows the order of module.content.
                output.moduleModels = input.content?.map { module ->
                    ModuleDbModel(
                        id = module.info?.id ?: 0,
                        itemId = output.itemDbModel?.id ?: 0,
                        sort = module.info?.sort ?: 0,
                        title = module.info?.title ?: "",
                        description = module.info?.description ?: "",
                        contentIds = module.content?.map { content -> content.info?.id ?: 0 } ?: emptyList()
                    ).apply {
                        this.contentModels = module.content?.map { lesson ->
                            ContentDbModel(
                                id = lesson.info?.id ?: 0,
                                itemId = output.itemDbModel?.id ?: 0,
                                moduleId = module.info?.id ?: 0,
                                sort = lesson.info?.sort ?: 0,
                                title = lesson.info?.title ?: "",
                                duration = lesson.info?.duration ?: 0.0f,
                                fileIds = listOf(lesson.file?.id ?: 0)
                            ).apply {
                                // Each lesson gets exactly one file row, even when lesson.file is
                                // null. That row then has id 0, size 0 and an empty link, and it
                                // matches the single entry put in fileIds above.
                                fileModels = listOf(
                                    FileDbModel(
                                        id = lesson.file?.id ?: 0,
                                        itemId = input.id,
                                        type = lesson.file?.type ?: "",
                                        isSecured = false,
                                        size = lesson.file?.size ?: 0,
                                        width = lesson.info?.width ?: 0,
                                        height = lesson.info?.height ?: 0,
                                        duration = lesson.info?.duration ?: 0.0f,
                                        name = lesson.file?.name ?: "",
                                        title = lesson.info?.title ?: "",
                                        downloadLink = lesson.file?.download_link ?: "",
                                        contentId = lesson.info?.id ?: 0
                                    )
                                )
                            }
                        } ?: emptyList()
                    }
                } ?: emptyList()
                // Only the year and the item-level duration go into the course sub-model. The
                // module tree is kept separately in output.moduleModels.
                output.itemDbModel?.apply {
                    course = ItemModel.Course(
                        year = input.year ?: 0,
                        duration = input.info?.duration ?: 0.0f
                    )
                }
            }
            // A missing test block gives a test id of -1 and an empty question list. Numeric
            // fields of the other types fall back to 0 instead.
            ItemType.TEST -> output.itemDbModel?.apply {
                test = ItemModel.Test(
                    input.test?.id ?: -1,
                    input.test?.top_info ?: "",
                    input.test?.bottom_info ?: "",
                    input.test?.questions?.map(TestQuestionMapper::mapFromNetModel) ?: emptyList()
                )
            }
            else -> {}
        }
        // Serializes the sub-model assigned by the type branch into the external string, so this
        // block must run after that branch. An unknown type leaves external empty and only prints
        // the item id.
        with(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()){
            output.itemDbModel?.external = when (ItemType.getEnumFromString(input.type)) {
                ItemType.GAME -> adapter(ItemModel.Game::class.java).toJson(output.itemDbModel?.game)
                ItemType.BOOK -> adapter(ItemModel.Book::class.java).toJson(output.itemDbModel?.book)
                ItemType.HYBRID -> adapter(ItemModel.Hybrid::class.java).toJson(output.itemDbModel?.hybrid)
                ItemType.DOCUMENT -> adapter(ItemModel.Document::class.java).toJson(output.itemDbModel?.document)
                ItemType.AUDIO -> adapter(ItemModel.Audio::class.java).toJson(output.itemDbModel?.audio)
                ItemType.VIDEO -> adapter(ItemModel.Video::class.java).toJson(output.itemDbModel?.video)
                ItemType.COURSE -> adapter(ItemModel.Course::class.java).toJson(output.itemDbModel?.course)
                ItemType.TEST -> adapter(ItemModel.Test::class.java).toJson(output.itemDbModel?.test)
                else -> "".also { println("Unknown type for id=${output.itemDbModel?.id}") }
            }
        }
        // The category, badge, price and order rows are keyed by the same id as itemDbModel,
        // including the id derived for games.
        val itemId = output.itemDbModel?.id ?: input.id
        output.categoryIds = input.categories?.map { categoryId ->
            ItemCategoryDbModel(
                itemId = itemId.toLong(),
                categoryId = categoryId.toLong()
            )
        } ?: emptyList()
        output.badgeIds = input.badges?.map { badgeId ->
            ItemBadgeDbModel(
                itemId = itemId.toLong(),
                badgeId = badgeId.toLong()
            )
        } ?: emptyList()
        // Kept both here and on itemDbModel, with the same default of true when the flag is
        // absent.
        output.isActive = input.is_active ?: true
        // Only RETAIL builds take the in-app id and reference price from the server. Other builds
        // use the item id as text and a price of 0.0. The price tier is taken as sent.
        output.priceModels = input.prices?.map { price ->
            PriceDbModel(
                inAppId = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)
                    price.in_app_id
                else
                    input.id.toString(),
                priceTier = price.price_tier,
                referencePrice = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)
                    price.reference_price
                else
                    0.0,
                itemId = itemId
            )
        } ?: emptyList()
        // Uses the first price's in-app id. With no prices it falls back to the item id as text,
        // and only then to an empty string.
        output.inAppId = output.priceModels.firstOrNull()?.inAppId
            ?: output.itemDbModel?.id?.toString()
                    ?: ""
        // Truncates the first reference price, so 149.99 becomes 149. With no prices the result is
        // 0, and non-RETAIL builds also get 0 because their reference price is 0.0.
        output.price = output.priceModels.firstOrNull()?.referencePrice?.toInt() ?: 0
        // An absent archive flag counts as not archived.
        output.archived = input.is_archived ?: false
        // orderType picks one ranking list: 1 is latest, 2 is rating and 3 is recommendation. Any
        // other value, including the default 0, leaves all three unset. The chosen list holds one
        // row pairing the item id with order.
        when (orderType) {
            1 -> {
                output.itemLatestModel = listOf(
                    ItemLatestModel(
                        itemId.toLong(),
                        order
                    )
                )
            }
            2 -> {
                output.itemRatingModel = listOf(
                    ItemRatingModel(
                        itemId.toLong(),
                        order
                    )
                )
            }
            3 -> {
                output.itemRecommendationModel = listOf(
                    ItemRecommendationModel(
                        itemId.toLong(),
                        order
                    )
                )
            }
        }
        // Creators and files are mapped last. FileMapper receives input.id, the resolved type and
        // the raw content list, so it sees the course tree as well as the top-level files.
        output.creatorModels = input.creators?.map(CreatorMapper::mapFromNetModelToDbModel) ?: emptyList()
        output.fileModels = FileMapper.mapFromNetModelToDbModel(
            itemId = input.id,
            itemType = itemType,
            content = input.content ?: emptyList(),
            files = input.files ?: emptyList()
        )
        return output
    }

}
