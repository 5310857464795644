/*
 * Adapts FailureReason to the injectable FailureReasonStringMapper contract. Each call forwards to
 * the matching extension function in this package, so callers get the same resource ids and text
 * either way.
 */
package com.fenvevo.merchant.reader.print

import android.content.Context
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.print.contract.model.FailureReason
import javax.inject.Inject

class PrintFailureReasonMessageMapper @Inject constructor() : FailureReasonStringMapper {
    override fun getFullMessage(context: Context, failureReason: FailureReason): String {
        return failureReason.getFullMessage(context)
    }

    override fun getMessageForFailureReason(failureReason: FailureReason) =
        failureReason.getMessageForFailureReason()

    override fun getTitleForFailureReason(failureReason: FailureReason): Int? {
        return failureReason.getTitleForFailureReason()
    }
}
