/*
 * Declares one operation that receives an Android Context and returns nothing.
 */
package ru.talsalor.environment.net.picasso

import android.content.Context

interface Initializer {

    fun initialize(context: Context)
}
