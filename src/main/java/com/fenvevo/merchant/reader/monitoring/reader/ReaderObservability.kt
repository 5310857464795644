package com.fenvevo.merchant.reader.monitoring.reader

import javax.inject.Qualifier

/** Marks the ObservabilityProvider the reader's monitoring reports through. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ReaderObservability
