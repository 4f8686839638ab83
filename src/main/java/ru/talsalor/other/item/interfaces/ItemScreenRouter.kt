package ru.talsalor.other.item.interfaces

import com.github.terrakok.cicerone.Router
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType

// Обертка над router для открытия экранов item
interface ItemScreenRouter {

    // Главный метод открытия item book/video/article/testDetail
    fun openItem(itemModel: ItemViewModel)

    // Открытие списка item по типу
    fun openListByType(
        router: Router,
        categoryId: Int = -1,
        contentType: ContentType = ContentType.ITEMS_BY_CATEGORY,
        searchQuery: String = "",
        categoryName: String = ""
    )

    // Открытие информации про конкретный item
    fun showItemCard(
        router: Router,
        itemId: Int,
        itemType: ItemType,
        itemSubType: ItemSubType = ItemSubType.FULL,
        fromPush: Boolean = false,
        itemModel: ItemViewModel? = null,
        replaceCurrent: Boolean = false
    )
}
