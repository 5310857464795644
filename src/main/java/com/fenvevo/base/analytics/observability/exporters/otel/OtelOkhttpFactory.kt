package com.fenvevo.base.analytics.observability.exporters.otel

import okhttp3.OkHttpClient

/**
 * Adds OpenTelemetry tracing to an OkHttp client.
 */
interface OtelOkhttpFactory {
    fun configureOtelInterceptor(builder: OkHttpClient.Builder)
}
