package com.fenvevo.base.analytics.util

import android.os.Bundle

/**
 * An analytics event: its name and parameters.
 */
open class AnalyticsEvent(
    val name: String,
    val params: Bundle? = null,
)
