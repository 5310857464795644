/*
 * An empty injectable implementation that Dagger can build and that holds no state.
 */
package com.fenvevo.merchant.reader.helpers

import javax.inject.Inject

class CancelTxByTerminateCommandTimeoutTrackingImpl @Inject constructor() : CancelTxByTerminateCommandTimeoutTracking
