/*
 * Declares how an exporter creates a third-party span for a named operation, optionally under a
 * parent span, within an export context.
 */
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan

interface TraceExporter : Exporter {

    fun createThirdPartySpan(
        name: String,
        parentSpan: Span? = null,
        exportContext: ExportContext,
    ): ThirdPartySpan
}
