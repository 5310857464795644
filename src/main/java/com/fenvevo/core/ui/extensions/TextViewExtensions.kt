/*
 * Makes phrases inside a TextView's current text clickable. The list overload attaches a
 * ClickableSpan to each phrase, and the vararg overload wraps plain lambdas in click listeners and
 * then calls it.
 */
package com.fenvevo.core.ui.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

fun TextView.makeLinks(links: List<Pair<String, View.OnClickListener>>) {
    val spannableString = SpannableString(this.text)
    for (link in links) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                link.second.onClick(view)
            }
        }
        // Only the first occurrence of each phrase is linked, and a phrase missing from the text
        // is skipped.
        val startIndexOfLink = this.text.toString().indexOf(link.first)
        if (startIndexOfLink < 0) continue
        spannableString.setSpan(
            clickableSpan,
            startIndexOfLink,
            startIndexOfLink + link.first.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    // Without LinkMovementMethod the spans are still drawn but taps never reach onClick.
    this.movementMethod = LinkMovementMethod.getInstance()
    this.setText(spannableString, TextView.BufferType.SPANNABLE)
}

fun TextView.makeLinks(vararg links: Pair<String, () -> Unit>) {
    makeLinks(
        links.map {
            (it.first to View.OnClickListener { _ ->
                it.second()
            })
        }
    )
}
