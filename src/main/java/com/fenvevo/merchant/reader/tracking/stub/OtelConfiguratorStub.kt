package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject

/** The SDK attaches no OpenTelemetry exporters of its own. */
class OtelConfiguratorStub @Inject constructor() : OtelConfigurator {
    override fun attachHeavyOtelExporters() = Unit
    override fun getOtelSDK(): OpenTelemetrySdk? = null
}
