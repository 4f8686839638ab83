package ru.talsalor.data.model.db

/**
 * Plain holder; data class equality and copy cover all nine fields.
 */
data class BannerDbModel(val id: Int , val name: String , val targetId:Int , val targetType :String , val targetSubType:String , val targetUrl :String ,
                    val imageUrls:List<String> , val weight: Int ,
                    val color:String)
