package com.fenvevo.print.contract.helper

import android.content.Context
import com.fenvevo.print.contract.model.FailureReason

/** Maps a print failure reason to its title and message strings. */
interface FailureReasonStringMapper {
    fun getFullMessage(context: Context, failureReason: FailureReason): String
    fun getMessageForFailureReason(failureReason: FailureReason): Int
    fun getTitleForFailureReason(failureReason: FailureReason): Int?
}
