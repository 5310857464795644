/*
 * Attaches OpenTelemetry HTTP tracing to an OkHttp client builder. The telemetry object is built
 * at most once from the optional SDK, with the custom attributes extractor added. Each call to
 * configureOtelInterceptor checks the remote flag and SDK availability before adding interceptors,
 * so a disabled flag or missing SDK leaves the builder unchanged.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.android.logging.Log
import io.opentelemetry.instrumentation.okhttp.v3_0.OkHttpTelemetry
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.OkHttpClient

class OtelOkhttpFactoryImpl @Inject constructor(
    private val otelHttpCustomAttributesExtractor: OtelHttpCustomAttributesExtractor,
    private val remoteConfig: RemoteConfig,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    private val networkTracingSpanInterceptor: NetworkTracingSpanInterceptor,
) : OtelOkhttpFactory {

    /**
     * Null when no SDK was provided. The lazy delegate ensures the builder runs only on first use,
     * and the result is reused for every client.
     */
    private val okHttpTelemetry: OkHttpTelemetry? by lazy {
        openTelemetrySdk?.let {
            OkHttpTelemetry.builder(it)
                .addAttributesExtractor(otelHttpCustomAttributesExtractor)
                .build()
        }
    }

    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) {
        // The flag is read on every call, so only clients configured after it turns on get
        // tracing.
        if (!remoteConfig.boolForIdentifier("open_telemetry_enabled")) return
        // Returning here skips both interceptors, so the span interceptor is never added without
        // the telemetry one.
        val otelInterceptor = okHttpTelemetry?.newInterceptor() ?: return
        builder.addInterceptor(otelInterceptor)
        // Index 0 puts this interceptor ahead of every application interceptor already registered,
        // including the telemetry interceptor appended just above.
        builder.interceptors().add(0, networkTracingSpanInterceptor)
        Log.d("Otel Inteceptor Added to OkHttp Client")
    }
}
