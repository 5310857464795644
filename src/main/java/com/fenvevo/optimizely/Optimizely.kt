package com.fenvevo.optimizely

/** The Optimizely client: its flags and its tracking. */
interface Optimizely : OptimizelyRemoteConfig, OptimizelyAnalytics
