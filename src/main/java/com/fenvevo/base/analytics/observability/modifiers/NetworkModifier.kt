/*
 * Supplies the carrier of the device's current network as string parameters for events, exceptions
 * and traces. The values are read again from the telephony service on every access.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import android.telephony.TelephonyManager
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class NetworkModifier @Inject constructor(
    @ApplicationContext private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {
    /**
     * networkOperator holds the MCC followed by the MNC, so for "310260" take(3) gives "310" and
     * drop(3) gives "260". If no TelephonyManager is returned, each value comes from a null
     * receiver instead.
     */
    override val parameters: Map<String, LogParameterValue> get() = context
        .getSystemService(Context.TELEPHONY_SERVICE)
        .let { it as? TelephonyManager }
        .let { telephonyManager ->
            mapOf(
                "net.host.carrier.mcc" to telephonyManager?.networkOperator?.take(3).observabilityStringValueOrEmpty(),
                "net.host.carrier.mnc" to telephonyManager?.networkOperator?.drop(3).observabilityStringValueOrEmpty(),
                "net.host.carrier.name" to telephonyManager?.networkOperatorName.observabilityStringValueOrEmpty(),
            )
        }
}
