/*
 * Models the two kinds of link a text span can carry, a URL or a tagged click handler, and turns
 * each into a Compose LinkAnnotation. Both kinds take their styling from optional
 * SumUpTextLinkColors through toTextLinkStyles.
 */
package com.fenvevo.designlib.circuitui.components.text.model

import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener

sealed class SumUpLinkAnnotation {
    /**
     * Builds a new LinkAnnotation on each call. The colors may be null because toTextLinkStyles
     * accepts a null receiver.
     */
    internal abstract fun toLinkAnnotation(): LinkAnnotation

    data class Url(
        val url: String,
        val onClick: (() -> Unit)? = null,
        val colors: SumUpTextLinkColors? = null,
    ) : SumUpLinkAnnotation() {
        /**
         * A null onClick gives a null listener, which leaves Compose's default handling of the url
         * in place. A non-null onClick takes over the click instead.
         */
        override fun toLinkAnnotation(): LinkAnnotation =
            LinkAnnotation.Url(
                url = url,
                styles = colors.toTextLinkStyles(),
                linkInteractionListener = onClick?.let { LinkInteractionListener { onClick() } },
            )

        /**
         * Prints only the url. The onClick lambda and the colors are left out of the string.
         */
        override fun toString(): String = "SumUpLinkAnnotation.Url(url='$url')"
    }

    data class Clickable(
        val tag: String,
        val onClick: () -> Unit,
        val colors: SumUpTextLinkColors? = null,
    ) : SumUpLinkAnnotation() {
        /**
         * Clickable carries no url, so the listener always wraps onClick and the tag is what
         * identifies the span.
         */
        override fun toLinkAnnotation(): LinkAnnotation =
            LinkAnnotation.Clickable(
                tag = tag,
                styles = colors.toTextLinkStyles(),
                linkInteractionListener = LinkInteractionListener { onClick() },
            )

        override fun toString(): String = "SumUpLinkAnnotation.Clickable(tag='$tag')"
    }
}
