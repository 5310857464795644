package com.fenvevo.optimizely

/** Optimizely event tracking (outside service). */
interface OptimizelyAnalytics
