/*
 * Installs a Picasso singleton that downloads through the given OkHttp client, and offers static
 * load helpers for a Uri, a URL string or a raw resource. Each helper makes a fresh
 * ConfigurationPicasso on Picasso.get(), sets the source, lets the optional configurator adjust
 * the request, then starts the load into the view.
 */
package ru.talsalor.environment.net.picasso

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.RawRes

import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import okhttp3.OkHttpClient

class ImageLoader(
    context: Context,
    okHttpClient: OkHttpClient
) {

    /**
     * Picasso.setSingletonInstance throws if a singleton already exists, so construct this once
     * and before any Picasso.get() call.
     */
    init {
        Picasso.setSingletonInstance(
            Picasso
                .Builder(context)
                .downloader(OkHttp3Downloader(okHttpClient))
                .build()
        )
    }

    companion object {

        fun load(uriImage: Uri, imageView: ImageView, configurator: ((Configuration) -> Unit)? = null) {
            with(ConfigurationPicasso(Picasso.get())) {
                from(uriImage)
                configurator?.invoke(this)
                into(imageView)
            }
        }

        fun load(urlImage: String, imageView: ImageView, configurator: ((Configuration) -> Unit)? = null) {
            with(ConfigurationPicasso(Picasso.get())) {
                // A blank URL returns from load before any request is built, so the configurator
                // never runs and the view is left unchanged.
                if (urlImage.isBlank())
                    return
                from(urlImage)
                configurator?.invoke(this)
                into(imageView)
            }
        }

        fun load(@RawRes resourceId: Int, imageView: ImageView, configurator: ((Configuration) -> Unit)? = null) {
            with(ConfigurationPicasso(Picasso.get())) {
                from(resourceId)
                configurator?.invoke(this)
                into(imageView)
            }
        }
    }
}
