package com.fenvevo.merchant.reader.monitoring.cube

import javax.inject.Qualifier

/** Marks the ObservabilityProvider the Cube (JSON-RPC) call results are logged through. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class CubeObservability
