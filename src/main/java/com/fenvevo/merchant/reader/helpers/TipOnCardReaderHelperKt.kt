/*
 * Constants shared by the tip helper: the percent scale factor and the minimum reader firmware
 * versions.
 */
@file:JvmName("TipOnCardReaderHelperKt")

package com.fenvevo.merchant.reader.helpers

internal const val DECIMAL_TO_PERCENT_FACTOR = 100
const val TIPPING_SUPPORTED_FROM_SOLO_VERSION = "3.3.12.1"
const val TIPPING_SUPPORTED_FROM_SOLO_LITE_VERSION = "2.2.1.29"
