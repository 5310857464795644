/*
 * Builds the JSON reply for a step-up: an ok flag with an optional code and reason, usually
 * created through the three factory methods.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

import com.google.gson.JsonObject

internal data class MfaWebViewStepUpResult(
    val ok: Boolean,
    val code: String? = null,
    val reason: String? = null,
) {
    /**
     * Null code or reason fields are omitted, so success() gives {"ok":true} and
     * failed("user_abort") gives {"ok":false,"code":"failed","reason":"user_abort"}.
     */
    fun toJsonString(): String =
        JsonObject()
            .apply {
                addProperty(FIELD_OK, ok)
                code?.let { addProperty(FIELD_CODE, it) }
                reason?.let { addProperty(FIELD_REASON, it) }
            }.toString()

    companion object {
        // Public reason strings to pass into failed().
        const val REASON_INVALID_REQUEST = "invalid_request"
        const val REASON_USER_ABORT = "user_abort"
        const val REASON_COOKIE_WRITE_FAILED = "cookie_write_failed"
        const val REASON_NATIVE_STEP_UP_FAILED = "native_step_up_failed"

        private const val FIELD_OK = "ok"
        private const val FIELD_CODE = "code"
        private const val FIELD_REASON = "reason"
        private const val CODE_UNAVAILABLE = "unavailable"
        private const val CODE_FAILED = "failed"

        fun success(): MfaWebViewStepUpResult = MfaWebViewStepUpResult(ok = true)

        // Sets a code but no reason.
        fun unavailable(): MfaWebViewStepUpResult =
            MfaWebViewStepUpResult(
                ok = false,
                code = CODE_UNAVAILABLE,
            )

        fun failed(reason: String): MfaWebViewStepUpResult =
            MfaWebViewStepUpResult(
                ok = false,
                code = CODE_FAILED,
                reason = reason,
            )
    }
}
