/*
 * Builds a feedback survey URL by appending a locale query when the default locale maps to a
 * survey language id; for example, French gives baseUrl?mode=languageSelected&externalID=2.
 */
package com.fenvevo.base.common.util

import com.fenvevo.base.common.extensions.toQuestionProLocaleId
import java.util.Locale
import javax.inject.Inject

class FeedbackUriGenerator @Inject constructor() {

    @Suppress("DEPRECATION")
    fun generateFeedbackUri(baseUrl: String): String {
        val id = Locale.getDefault().toQuestionProLocaleId()

        // The suffix opens with "?", so baseUrl must not already carry a query string; unmapped
        // languages get baseUrl unchanged.
        return if (id != null) {
            "$baseUrl$LOCALE_QUERY_SUFFIX$id"
        } else {
            baseUrl
        }
    }

    private companion object {
        /**
         * Query parameter appended to the survey url to force its locale.
         */
        @Deprecated("Only there for backwards compatibility")
        const val LOCALE_QUERY_SUFFIX = "?mode=languageSelected&externalID="
    }
}
