package com.fenvevo.base.analytics.observability.exporters.otel

import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Wraps each call of the client in a span of its own (method and path), made current while the call
 * runs, so the OkHttp instrumentation's spans sit under it. Without an SDK the call passes unchanged.
 */
class NetworkTracingSpanInterceptor @Inject constructor(
    private val openTelemetrySdk: OpenTelemetrySdk?,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val tracer = openTelemetrySdk?.getTracer("network") ?: return chain.proceed(request)
        val span = tracer.spanBuilder("${request.method} ${request.url.encodedPath}").startSpan()
        return try {
            span.makeCurrent().use { chain.proceed(request) }
        } catch (e: Exception) {
            span.recordException(e)
            throw e
        } finally {
            span.end()
        }
    }
}
