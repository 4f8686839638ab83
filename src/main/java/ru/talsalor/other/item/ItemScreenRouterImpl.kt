/*
 * Picks the screen for an item and sends it through a Cicerone Router. openItem reads the item's
 * type and uses the router given at construction to open a reader, player, detail, browser or list
 * screen. For book, hybrid and document items it first resets the user-closed-mini-player flag in
 * Settings, and a document also records itself as the last opened item. showItemCard and
 * openListByType take a Router argument instead, so the caller chooses which navigation stack gets
 * the screen. showItemCard builds its screen through a local function and then either replaces the
 * current screen or pushes a new one.
 */
package ru.talsalor.other.item

import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import java.io.File
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.Settings
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.item.interfaces.ItemScreenRouter

/**
 * settings is written only by openItem. The router field is used only by openItem, because the
 * other two methods have a router parameter that shadows it.
 */
class ItemScreenRouterImpl(
    private val settings: Settings,
    private val router: Router
) : ItemScreenRouter {

    /**
     * Each branch builds its screen straight from itemModel, so the model has to carry everything
     * the target screen needs. Types with no branch here reach the empty else, and no navigation
     * happens.
     */
    override fun openItem(itemModel: ItemViewModel) {
        when (itemModel.type) {
            //Книга(произведение/аудиокнга)
            ItemType.BOOK -> {
                // The path is derived from the item id alone, so the same id always maps to the
                // same location.
                val itemReactPath: String = ItemFilesUtils.getItemFilesFolderPath(itemModel.id)

                // Сбрасываем флаг закрытия мини плеера пользователем
                settings.saveIsUserCloseMiniPlayer(false)

                // The reader opens only when this path is an existing regular file. Otherwise the
                // mini-player flag has already been reset, but the screen stays where it is.
                if (File(itemReactPath).isFile) {
                    router.navigateTo(Screens.ReactReader(itemId = itemModel.id))
                }
            }

            //Гибрид книга/видео/аудио/текст
            ItemType.HYBRID -> {
                // Сбрасываем флаг закрытия мини плеера пользователем
                settings.saveIsUserCloseMiniPlayer(false)

                // Unlike the book branch, this one checks no file and always navigates.
                router.navigateTo(Screens.HybridReader(itemModel.id))
            }

            //Документ pdf
            ItemType.DOCUMENT -> {
                val itemFilesFolderPath: String = ItemFilesUtils.getItemFilesFolderPath(itemModel.id)

                // Сбрасываем флаг закрытия мини плеера пользователем
                settings.saveIsUserCloseMiniPlayer(false)

                // сохраняем последний открытый документ
                settings.saveLastItemType(ItemType.DOCUMENT)
                // The type is stored as the last item type, and the id is stored keyed by
                // DOCUMENT. Both are written before navigation starts.
                settings.putLastOpenedItemIdForType(ItemType.DOCUMENT, itemModel.id)

                // The reader gets the same path that getItemFilesFolderPath returned for this id.
                router.navigateTo(
                    Screens.PdfReader(
                        itemId = itemModel.id,
                        filePath = itemFilesFolderPath
                    )
                )
            }

            // Видео
            ItemType.VIDEO -> {
                // Video, audio, course, test, game and collection leave the mini-player flag and
                // the last-opened values untouched.
                router.navigateTo(
                    Screens.VideoDetail(
                        itemId = itemModel.id,
                        itemType = itemModel.type,
                        itemSubType = itemModel.subType,
                        itemModel = itemModel
                    )
                )
            }

            // Аудио
            ItemType.AUDIO -> {
                router.navigateTo(Screens.AudioPlayer(itemId = itemModel.id))
            }

            // Курс
            ItemType.COURSE -> {
                router.navigateTo(
                    Screens.CourseDetail(
                        itemId = itemModel.id,
                        itemModel = itemModel
                    )
                )
            }

            // Игра
            ItemType.GAME -> {
                // If either game or its url is null, the let block is skipped and nothing opens.
                itemModel.game?.url?.let {
                    // Открывать в webview
                    router.navigateTo(
                        Screens.InternalBrowser(
                            url = it,
                            title = itemModel.name
                        )
                    )
                }
            }

            // ТЕСТ
            ItemType.TEST -> {
                router.navigateTo(
                    Screens.TestDetail(
                        itemId = itemModel.id,
                        itemModel = itemModel
                    )
                )
            }

            // Подборка books
            ItemType.COLLECTION -> {
                // A collection opens as a list. The item's own id becomes categoryId, and its name
                // becomes categoryName.
                router.navigateTo(
                    Screens.ItemsList(
                        contentType = ContentType.ITEMS_BY_COLLECTION,
                        categoryId = itemModel.id,
                        categoryName = itemModel.name
                    )
                )
            }

            else -> {
                // Надо добавить остальные типы items
            }
        }
    }

    /**
     * Works from an id and a type, so the model may be null. Every branch therefore has to cope
     * without it.
     */
    override fun showItemCard(
        router: Router,
        itemId: Int,
        itemType: ItemType,
        itemSubType: ItemSubType,
        fromPush: Boolean,
        itemModel: ItemViewModel?,
        replaceCurrent: Boolean
    ) {

        // The local function captures the parameters of the enclosing method, so the when is
        // evaluated against the itemType of this call.
        fun getNavigationScreen(): FragmentScreen {
            return when (itemType) {
                ItemType.VIDEO -> {
                    Screens.VideoDetail(
                        itemId = itemId,
                        itemType = itemType,
                        itemSubType = itemSubType,
                        itemModel = itemModel
                    )
                }

                ItemType.COURSE -> {
                    Screens.CourseDetail(
                        itemId = itemId,
                        itemModel = itemModel
                    )
                }

                // Open in webview
                ItemType.GAME -> {
                    // Unlike openItem, this branch still navigates when the model or url is null,
                    // passing an empty url and a possibly null title.
                    Screens.InternalBrowser(
                        url = itemModel?.game?.url ?: "",
                        title = itemModel?.name
                    )
                }

                ItemType.TEST -> {
                    Screens.TestDetail(
                        itemId = itemId,
                        itemModel = itemModel
                    )
                }

                // Collection
                ItemType.COLLECTION -> {
                    // With no model, the list gets an empty categoryName but still uses itemId as
                    // its category.
                    Screens.ItemsList(
                        contentType = ContentType.ITEMS_BY_COLLECTION,
                        categoryId = itemId,
                        categoryName = itemModel?.name ?: ""
                    )
                }

                else -> {
                    // Book, hybrid, document, audio and every other type not listed above land on
                    // ItemDetailMain rather than on the readers that openItem opens.
                    Screens.ItemDetailMain(
                        itemId = itemId,
                        itemType = itemType,
                        itemSubType = itemSubType,
                        itemModel = itemModel,
                    )
                }
            }
        }

        // replaceScreen swaps out the current top screen, so Back skips it. navigateTo pushes on
        // top of it.
        if (replaceCurrent) {
            router.replaceScreen(getNavigationScreen())
        } else {
            router.navigateTo(getNavigationScreen())
        }
    }

    /**
     * Passes all arguments straight to ItemsList. The interface defaults supply categoryId -1,
     * ITEMS_BY_CATEGORY, an empty query and an empty name.
     */
    override fun openListByType(
        router: Router,
        categoryId: Int,
        contentType: ContentType,
        searchQuery: String,
        categoryName: String,
    ) {
        router.navigateTo(
            Screens.ItemsList(
                contentType = contentType,
                categoryId = categoryId,
                searchQuery = searchQuery,
                categoryName = categoryName
            )
        )
    }
}
