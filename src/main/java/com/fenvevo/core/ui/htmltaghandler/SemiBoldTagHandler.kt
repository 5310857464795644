/*
 * Lets HTML parsing wrap text inside a custom semi-bold tag in SemiBoldSpan. The opening tag
 * leaves an empty marker at the end of the output, and the closing tag turns the latest marker
 * into a span over the text added since.
 */
package com.fenvevo.core.ui.htmltaghandler

import android.text.Editable
import android.text.Html
import android.text.Spanned
import org.xml.sax.XMLReader

class SemiBoldTagHandler : Html.TagHandler {
    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader
    ) {
        if (tag.equals("semi-bold", ignoreCase = true)) {
            if (opening) {
                // SPAN_MARK_MARK keeps the empty marker at its start position while the tag's
                // content is appended after it.
                output.setSpan(
                    SemiBoldSpan(),
                    output.length,
                    output.length,
                    Spanned.SPAN_MARK_MARK
                )
            } else {
                val spans = output.getSpans(0, output.length, SemiBoldSpan::class.java)
                spans.lastOrNull()?.let { span ->
                    val start = output.getSpanStart(span)
                    // The marker is replaced rather than stretched, so the finished span gets
                    // exclusive flags instead of mark flags.
                    output.removeSpan(span)
                    output.setSpan(
                        SemiBoldSpan(),
                        start,
                        output.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }
}
