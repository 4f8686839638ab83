/*
 * Holds the parameter keys attached to analytics events. Several keys share the same text:
 * ITEM_NAME and ITEM_NAME_MIX_PANEL are both itemName, the two ITEM_TYPE keys are both itemType,
 * and TIMESTAMP equals PARAM_NAME_TIMESTAMP. If both keys of a pair go into one map, only the last
 * value written survives.
 */
package ru.talsalor.environment.analytics

object AppEventParams {
    const val PUSH_DATA = "pushData"
    const val ITEM_ID = "currentItemId"
    const val ITEM_NAME = "itemName"
    const val ITEM_TYPE = "itemType"
    const val ITEM_NAME_MIX_PANEL = "itemName"
    const val ITEM_ID_MIX_PANEL = "itemId"
    const val ITEM_TYPE_MIX_PANEL = "itemType"
    const val PARAM_NAME_CATEGORY_ID = "categoryId"
    const val PARAM_NAME_CATEGORY_NAME = "categoryName"
    const val ITEM_CATEGORY_ID_MIX_PANEL = "CategoryID"
    const val DEVICE_ID = "usid"
    const val CURRENCY = "currency"
    const val PRICE = "price"
    const val LANGUAGE = "language"
    const val PROMO = "promo"
    const val TIMESTAMP = "timestamp"
    const val TARGET_ID = "targetId"
    const val TARGET_NAME = "targetName"
    const val TARGET_TYPE = "targetType"
    const val PARAM_NAME_TIMESTAMP = "timestamp"
    const val PARAM_NAME_PUSH_ID = "puid"
    const val PARAM_NAME_PUSH_ITEM_TYPE = "PARAM_NAME_PUSH_ITEM_TYPE"
    const val VALUE_PUSH_ITEM_TYPE_CATEGORY = "category"
}
