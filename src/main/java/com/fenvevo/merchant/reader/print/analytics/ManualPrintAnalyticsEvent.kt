package com.fenvevo.merchant.reader.print.analytics

import com.fenvevo.base.analytics.util.AnalyticsEvent

/** Sent when the merchant prints a receipt by hand (not the automatic print after a payment). */
object ManualPrintAnalyticsEvent : AnalyticsEvent("manual_print")
