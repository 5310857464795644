/*
 * Creates unstarted OpenTelemetry-backed spans, linking each one to its parent's OpenTelemetry
 * span once that span has started. The returned span carries the export context as builder
 * attributes, and the caller must start it before it records anything.
 */
package com.fenvevo.observabilitylib.instrumentation.span

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.TraceExporter
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toMap
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context

class OtelSpanExporter(private val tracer: Tracer) : TraceExporter {

    override fun createThirdPartySpan(
        name: String,
        parentSpan: Span?,
        exportContext: ExportContext
    ): ThirdPartySpan {
        // If the parent is null, has no OpenTelemetry span, or that span is not yet started, the
        // builder is left without an explicit parent.
        val spanBuilder = tracer.spanBuilder(name).let { builder ->
            // Only the first OpenTelemetry span of the parent is used as the parent context
            parentSpan?.thirdPartySpans
                ?.filterIsInstance<OtelThirdPartySpan>()
                ?.firstOrNull()
                ?.span
                ?.let { parent ->
                    builder.setParent(Context.current().with(parent))
                } ?: builder
        }

        return OtelThirdPartySpanImpl(spanBuilder).apply {
            setParameters(exportContext.toMap())
        }
    }
}
