package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Данные файла
 */
@JsonClass(generateAdapter = true)
data class FileDataResponse(
    internal val id: Int = 0,
    val file_types_id: Int = 0,
    val name: String = "",
    val title: String? = "",
    val secured: Boolean? = null,
    val duration: Float = 0f,
    val size: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    val download_link: String = ""
) : Serializable
