/*
 * Sets up the global observability factory with default modifiers and a console exporter. It then
 * gets a provider for one domain with its own modifier, logs one event, and reads what
 * Robolectric's ShadowLog captured. setUp comes first, because the expected output includes the
 * defaults it installs.
 */
package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.core.LogOwner
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.tools.ConsoleExporter
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ObservabilityFactoryTest {

    /**
     * Builds a modifier that contributes one string parameter under the given key.
     */
    private fun modifier(key: String, value: String) = object : EventModifier {
        override val parameters = mapOf(key to LogParameterValue.StringLiteral(value))
    }

    @Test
    fun consoleExporterLogsEventWithModifiersAttributes() {
        ObservabilityFactory.setUp(
            modifiers = listOf(modifier("app.version", "2.036"), modifier("shared", "default")),
            exporters = listOf(ConsoleExporter()),
        )
        val provider = ObservabilityFactory.getProvider(
            forDomain = "checkout",
            owner = LogOwner("payments", "till", "#till"),
            modifiers = listOf(modifier("shared", "domain")),
        )

        runBlocking {
            provider.eventLogger.logEvent(LogEvent("sale", mapOf("amount" to LogParameterValue.IntLiteral(12))))
        }

        // The console output is looked up under the domain name passed to getProvider. Exactly one
        // entry is expected for the one logged event.
        val logs = ShadowLog.getLogsForTag("checkout")
        assertEquals(1, logs.size)
        // default modifiers win over domain modifiers, which win over the event's own parameters
        assertEquals("{name=sale, amount=12, shared=default, app.version=2.036}", logs[0].msg)
    }
}
