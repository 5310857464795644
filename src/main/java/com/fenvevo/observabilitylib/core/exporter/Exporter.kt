package com.fenvevo.observabilitylib.core.exporter

/**
 * Common type of the event, exception, metric and trace exporters passed to ObservabilityFactory.setUp.
 */
interface Exporter
