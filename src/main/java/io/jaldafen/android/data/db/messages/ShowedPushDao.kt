package io.jaldafen.android.data.db.messages

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * The record of the chat pushes already shown, by message id.
 */
@Dao
interface ShowedPushDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(push: ShowedPush)

    @Query("SELECT * FROM ShowedPush WHERE id = :id")
    fun getById(id: String): ShowedPush?
}
