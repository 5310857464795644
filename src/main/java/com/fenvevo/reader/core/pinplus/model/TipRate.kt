/*
 * Pairs a calculated tip rate with its percentage, both held as Int.
 */
package com.fenvevo.reader.core.pinplus.model

data class TipRate(
    val calculatedRate: Int,
    val percentage: Int,
)
