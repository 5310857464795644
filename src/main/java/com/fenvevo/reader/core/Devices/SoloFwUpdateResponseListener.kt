/*
 * Callback contract through which a SoloFwUpdateResult is handed to a listener.
 */
package com.fenvevo.reader.core.Devices

import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult

interface SoloFwUpdateResponseListener {
    fun onSoloFwUpdateResult(soloFwUpdateResult: SoloFwUpdateResult)
}
