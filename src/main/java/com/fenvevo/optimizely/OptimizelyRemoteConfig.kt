package com.fenvevo.optimizely

/** Optimizely feature flags (outside service). */
interface OptimizelyRemoteConfig
