package ru.talsalor

import android.app.Application

/**
 * The application: holds the process-wide instance and starts the object graph.
 */
class TalsalorApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: TalsalorApp

        @get:JvmName("instance")
        val instance: TalsalorApp get() = app

        fun getInstance(): TalsalorApp = app
    }
}
