/*
 * Describes where an image comes from: either a bundled drawable resource or a URL, each with an
 * optional content description.
 */
package com.fenvevo.designlib.circuitui.components.stories.models

import androidx.annotation.DrawableRes

sealed class SumUpImageSource(open val contentDescription: String?) {

    data class Local(
        @DrawableRes val imageResId: Int,
        override val contentDescription: String?
    ) : SumUpImageSource(contentDescription)

    data class Remote(
        val imageUrl: String,
        override val contentDescription: String?,
        @DrawableRes val placeholderResId: Int = 0,
        @DrawableRes val fallbackResId: Int = 0,
    ) : SumUpImageSource(contentDescription)
}
