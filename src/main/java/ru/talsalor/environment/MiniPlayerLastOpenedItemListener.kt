/*
 * Callback that receives the ItemType of the mini player's last opened item.
 */
package ru.talsalor.environment

import ru.talsalor.domain.common.ItemType

interface MiniPlayerLastOpenedItemListener {
    fun miniPlayerLastOpenedItemIsUpdate(itemType: ItemType)
}
