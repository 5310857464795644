package com.fenvevo.base.analytics.tracking

/** Holds the Mixpanel analytics client; nothing in the SDK reads one. */
class MixpanelAnalyticsProvider
