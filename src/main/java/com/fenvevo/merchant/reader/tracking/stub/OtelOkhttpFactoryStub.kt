package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import okhttp3.OkHttpClient
import javax.inject.Inject

/** The SDK's HTTP clients carry no tracing interceptor. */
class OtelOkhttpFactoryStub @Inject constructor() : OtelOkhttpFactory {
    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) = Unit
}
