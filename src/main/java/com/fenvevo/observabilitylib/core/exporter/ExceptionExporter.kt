/*
 * Declares the suspending hook through which an exporter receives each logged exception along with
 * its export context.
 */
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.exception.LogException

interface ExceptionExporter : Exporter {

    suspend fun export(
        logException: LogException,
        exportContext: ExportContext,
    )
}
