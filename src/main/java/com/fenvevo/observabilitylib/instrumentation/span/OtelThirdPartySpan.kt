/*
 * Exposes the underlying OpenTelemetry span of a third-party span, which may be null.
 */
package com.fenvevo.observabilitylib.instrumentation.span

import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

import io.opentelemetry.api.trace.Span

interface OtelThirdPartySpan : ThirdPartySpan {
    val span: Span?
}
