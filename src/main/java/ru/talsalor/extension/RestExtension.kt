package ru.talsalor.extension

import android.content.Context
import android.view.View
import java.io.File
import ru.talsalor.data.model.domain.AccountUser

/** The file the user's avatar is kept in (camera and gallery results go there). */
fun Context.getUserIconFile(): File = AccountUser.getUserIconFile(this)

/** Extension form of [updateMarginLayoutParams], as the audio player calls it. */
fun View.updateMarginLayoutParams(leftValue: Int, topValue: Int, rightValue: Int, bottomValue: Int) =
    updateMarginLayoutParams(this, leftValue, topValue, rightValue, bottomValue)
