/*
 * Extends ExoPlayer's DefaultRenderersFactory so that its only image renderer sends decoded images
 * to an ImageOutput the caller supplies. The output is read when buildImageRenderers runs, so
 * setImageOutput has to be called before the renderers are built to take effect. Until then, a
 * no-op output that discards every image is used.
 */
package com.fenvevo.designlib.circuitui.components.stories.compose.media

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.OptIn
import androidx.annotation.RestrictTo
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.image.ImageDecoder
import androidx.media3.exoplayer.image.ImageOutput
import androidx.media3.exoplayer.image.ImageRenderer

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@OptIn(
    UnstableApi::class,
)
class SumUpRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    private var imageOutput: ImageOutput = IMAGE_OUTPUT_NO_OP

    fun setImageOutput(imageOutput: ImageOutput) {
        this.imageOutput = imageOutput
    }

    /**
     * Super is not called, so the default image renderers are replaced by this single renderer
     * bound to the current output.
     */
    override fun buildImageRenderers(out: ArrayList<Renderer>) {
        out.add(
            ImageRenderer(
                ImageDecoder.Factory.DEFAULT,
                imageOutput,
            ),
        )
    }

    companion object {
        /**
         * This is the fallback output: it drops each decoded bitmap and ignores disabling.
         */
        val IMAGE_OUTPUT_NO_OP =
            object : ImageOutput {
                override fun onImageAvailable(
                    presentationTimeUs: Long,
                    bitmap: Bitmap,
                ) {
                    // No-op.
                }

                override fun onDisabled() {
                    // No-op.
                }
            }
    }
}
