package com.fenvevo.base.analytics.tracking

/**
 * Registers the user's properties with the analytics service.
 */
interface UserPropertiesHandler {
    fun trackUserProperties()
    fun setSuperProperties()
}
