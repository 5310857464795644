package com.fenvevo.designlib.circuitui.components.text.model

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.fromHtml
import kotlin.jvm.JvmInline

/**
 * Wraps an AnnotatedString with no extra state. The CharSequence members and annotation queries
 * delegate to it, so the two behave the same.
 */
@JvmInline
public value class SumUpAnnotatedString internal constructor(
    internal val annotatedString: AnnotatedString,
) : CharSequence {

    public constructor(text: String) : this(AnnotatedString(text))

    public constructor(
        text: String,
        spanStyle: SpanStyle,
    ) : this(AnnotatedString(text, spanStyle))

    /**
     * Each Range is converted to an AnnotatedString.Range with its tag kept. An empty list gives
     * plain text with no styles.
     */
    public constructor(
        text: String,
        spanStyles: List<Range<SumUpSpanStyle>> = emptyList(),
    ) : this(
        AnnotatedString(
            text,
            spanStyles.map {
                AnnotatedString.Range(
                    it.item.spanStyle,
                    it.start,
                    it.end,
                    it.tag
                )
            },
        ),
    )

    // CharSequence

    override val length: Int
        get() = annotatedString.length

    override operator fun get(index: Int): Char = annotatedString[index]

    /**
     * Returns the wrapped type rather than a plain CharSequence, so callers keep a
     * SumUpAnnotatedString.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): SumUpAnnotatedString =
        SumUpAnnotatedString(annotatedString.subSequence(startIndex, endIndex))

    /**
     * Uses min and max, so a reversed selection still slices forward. For example, TextRange(5, 2)
     * gives subSequence(2, 5).
     */
    public fun subSequence(range: TextRange): SumUpAnnotatedString = subSequence(range.min, range.max)

    public operator fun plus(other: SumUpAnnotatedString): SumUpAnnotatedString =
        SumUpAnnotatedString(annotatedString.plus(other.annotatedString))

    public fun hasStringAnnotations(tag: String, start: Int, end: Int): Boolean =
        annotatedString.hasStringAnnotations(tag, start, end)

    public fun getStringAnnotations(tag: String, start: Int, end: Int): List<Range<String>> =
        annotatedString.getStringAnnotations(tag, start, end).map { Range(it.item, it.start, it.end, it.tag) }

    public fun getStringAnnotations(start: Int, end: Int): List<Range<String>> =
        annotatedString.getStringAnnotations(start, end).map { Range(it.item, it.start, it.end, it.tag) }

    // Object
    override fun toString(): String = annotatedString.toString()

    public fun hasEqualAnnotations(other: SumUpAnnotatedString): Boolean =
        annotatedString.hasEqualAnnotations(other.annotatedString)

    /**
     * capacity is only the initial buffer size and grows as text is appended.
     */
    public class Builder(capacity: Int = 16) {
        private val builder = AnnotatedString.Builder(capacity)

        // Both text constructors delegate to this(), so they use the default capacity of 16 before
        // appending.
        public constructor(text: String) : this() {
            append(text)
        }

        public constructor(text: SumUpAnnotatedString) : this() {
            append(text)
        }

        public val length: Int
            get() = builder.length

        /**
         * Append a raw string.
         */
        public fun append(text: String) {
            builder.append(text)
        }

        /**
         * Append a subsequence of a raw string.
         */
        public fun append(text: String, start: Int, end: Int) {
            builder.append(text, start, end)
        }

        /**
         * Append a styled text.
         */
        public fun append(text: SumUpAnnotatedString) {
            builder.append(text.annotatedString)
        }

        /**
         * Append a subsequence of a styled text.
         */
        public fun append(text: SumUpAnnotatedString, start: Int, end: Int) {
            builder.append(text.annotatedString, start, end)
        }

        /**
         * Set a style to a range [start, end)
         */
        public fun addStyle(style: SumUpSpanStyle, start: Int, end: Int) {
            builder.addStyle(style.spanStyle, start, end)
        }

        /**
         * Set an arbitrary string annotation to a range [start, end)
         */
        public fun addStringAnnotation(tag: String, annotation: String, start: Int, end: Int) {
            builder.addStringAnnotation(tag, annotation, start, end)
        }

        // A null onClick passes no listener at all rather than an empty one.
        public fun addLink(url: SumUpLinkAnnotation.Url, start: Int, end: Int) {
            val onLinkClick = url.onClick
            builder.addLink(
                LinkAnnotation.Url(
                    url.url,
                    url.colors.toTextLinkStyles(),
                    onLinkClick?.let { click -> LinkInteractionListener { click() } },
                ),
                start,
                end,
            )
        }

        // onClick is not nullable here, so a Clickable link always gets a listener.
        public fun addLink(
            clickable: SumUpLinkAnnotation.Clickable,
            start: Int,
            end: Int,
        ) {
            val onLinkClick = clickable.onClick
            builder.addLink(
                LinkAnnotation.Clickable(
                    clickable.tag,
                    clickable.colors.toTextLinkStyles(),
                    LinkInteractionListener { onLinkClick() },
                ),
                start,
                end,
            )
        }

        /**
         * Push [style] to the style stack and set it as a span style to the appended texts.
         */
        public fun pushStyle(style: SumUpSpanStyle): Int = builder.pushStyle(style.spanStyle)

        /**
         * Attach an arbitrary annotation that is active until you call pop.
         */
        public fun pushStringAnnotation(tag: String, annotation: String): Int = builder.pushStringAnnotation(tag, annotation)

        // Returns the stack index to pass to pop(index), as with pushStyle and
        // pushStringAnnotation.
        public fun pushLink(link: SumUpLinkAnnotation): Int = builder.pushLink(link.toLinkAnnotation())

        /**
         * End a style or an annotation scope pushed in the order of the push calls.
         */
        public fun pop() {
            builder.pop()
        }

        /**
         * End a style or an annotation scope by [index]. [index] can be acquired by calling [pushStyle] or
         * [pushStringAnnotation].
         */
        public fun pop(index: Int) {
            // Pops every scope pushed after index as well as index itself.
            builder.pop(index)
        }

        /**
         * Build a [SumUpAnnotatedString] based on information added to this builder.
         *
         * Unpopped pushed style(s) will be implicitly popped, so you don't have to call [pop] before
         * [toSumUpAnnotatedString].
         */
        public fun toSumUpAnnotatedString(): SumUpAnnotatedString = SumUpAnnotatedString(builder.toAnnotatedString())
    }

    /**
     * An empty range, where start equals end, is allowed. A reversed one throws
     * IllegalArgumentException.
     */
    public data class Range<T>(val item: T, val start: Int, val end: Int, val tag: String) {
        init {
            require(start <= end) { "Reversed range is not supported" }
        }
    }

    public companion object {
        /**
         * All links in the HTML share the same colors and the same onClick listener.
         */
        public fun fromHtml(
            htmlString: String,
            onClick: (() -> Unit)? = null,
            colors: SumUpTextLinkColors? = null,
        ): SumUpAnnotatedString {
            // toTextLinkStyles is called on a nullable receiver, so a null colors value is handled
            // there.
            val linkStyles = colors.toTextLinkStyles()
            val listener = onClick?.let { LinkInteractionListener { onClick() } }
            return SumUpAnnotatedString(AnnotatedString.fromHtml(htmlString, linkStyles, listener))
        }
    }
}
