package com.fenvevo.observabilitylib.tracking.trace

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.TraceExporter

/**
 * A Tracer implementation that dispatches span creation to a list of ThirdPartySpans that originate from each of the
 * trace exporters
 */

class TracerImpl(
        private val exportContext: ExportContext,
        private val exporters: List<TraceExporter>,
) : Tracer {
    /**
     * @param name - a name of the span
     */
    override fun createSpan(
            name: String,
            parentSpan: Span?
    ): Span {
        // collect thirdParty spans from all exporters
        val thirdPartySpans: List<ThirdPartySpan> = exporters.map { exporter ->
            exporter.createThirdPartySpan(name, parentSpan, exportContext)
        }
        // One third party span per exporter, in exporter order; with no exporters every operation
        // does nothing and the context is empty. Parameters start empty.
        return SpanImpl(
            name = name,
            parentSpan = parentSpan,
            thirdPartySpans = thirdPartySpans
        )
    }
}
