package com.fenvevo.merchant.reader.helpers

/** Tracks a terminate command that timed out while cancelling a transaction; callers read no members yet. */
interface CancelTxByTerminateCommandTimeoutTracking
