/*
 * Holds one user group with its name, alias, optional multiple and required flags, and child
 * entries, and implements Serializable.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UserGroupsDataResponse (
    val id: Int = 0,
    val name: String = "",
    val alias: String = "",
    val is_multiple: Boolean? = null,
    val is_required: Boolean? = null,
    val children: List<ChildDataResponse> = listOf()
): Serializable
