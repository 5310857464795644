/*
 * Loads remote images with a Coil ImageLoader, either straight into an ImageView or as a Bitmap
 * passed to callbacks. Both methods only enqueue a request and return at once, so results arrive
 * later.
 */
package com.fenvevo.merchant.reader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap

import coil.ImageLoader
import coil.request.ImageRequest
import coil.target.Target


import javax.inject.Inject

class RemoteImageLoader @Inject constructor(
    private val imageLoader: ImageLoader,
) {

    fun load(url: String, imageView: ImageView) {
        val request = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .build()
        // Coil sets the loaded drawable on the view itself when the request finishes.
        imageLoader.enqueue(request)
    }

    fun loadBitmap(
        context: Context,
        url: String,
        onSuccess: (Bitmap) -> Unit,
        onFailure: () -> Unit,
    ) {
        // The target holds the callbacks strongly until the request completes.
        val successReference = onSuccess
        val failureReference = onFailure
        val request = ImageRequest.Builder(context)
            .data(url)
            .target(object : Target {
                // There is no placeholder to show, so the start of loading is ignored.
                override fun onStart(placeholder: Drawable?) {
                    // Nothing
                }

                override fun onError(error: Drawable?) {
                    failureReference()
                }

                // toBitmap reuses the bitmap of a BitmapDrawable and otherwise draws the drawable
                // into a new bitmap at its intrinsic size.
                override fun onSuccess(result: Drawable) {
                    successReference(result.toBitmap())
                }
            })
            .build()
        imageLoader.enqueue(request)
    }
}
