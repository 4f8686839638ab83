/*
 * Room table row for one banner, keyed by id, that holds where the banner leads, its image URLs,
 * its weight and its color.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "banner")
data class BannerDbModel(@PrimaryKey val id: Int , val name: String , val targetId:Int , val targetType :String , val targetSubType:String , val targetUrl :String ,
                    val imageUrls:List<String> , val weight: Int ,
                    val color:String)
