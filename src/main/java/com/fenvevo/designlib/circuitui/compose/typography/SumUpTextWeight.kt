/*
 * Groups the weights by text scale so each text composable accepts only its own scale's type;
 * SumUpScaledText reads fontWeight from the shared root. Display, body and compact offer a choice
 * of weights.
 */
package com.fenvevo.designlib.circuitui.compose.typography

import androidx.compose.ui.text.font.FontWeight

/** The weights each text scale offers, as in SumUpTextSize. */
sealed class SumUpTextWeight(val fontWeight: FontWeight) {
    /**
     * A single weight, which SumUpNumeralText always passes.
     */
    sealed class Numeral(fontWeight: FontWeight) : SumUpTextWeight(fontWeight) {
        data object Semibold : Numeral(FontWeight.SemiBold)
    }

    sealed class Display(fontWeight: FontWeight) : SumUpTextWeight(fontWeight) {
        data object Regular : Display(FontWeight.Normal)
        data object Semibold : Display(FontWeight.SemiBold)
        data object Bold : Display(FontWeight.Bold)
    }

    /**
     * Only Bold, which SumUpHeadlineText always passes.
     */
    sealed class Headline(fontWeight: FontWeight) : SumUpTextWeight(fontWeight) {
        data object Bold : Headline(FontWeight.Bold)
    }

    /**
     * Body alone offers Medium.
     */
    sealed class Body(fontWeight: FontWeight) : SumUpTextWeight(fontWeight) {
        data object Regular : Body(FontWeight.Normal)
        data object Medium : Body(FontWeight.Medium)
        data object Semibold : Body(FontWeight.SemiBold)
        data object Bold : Body(FontWeight.Bold)
    }

    sealed class Compact(fontWeight: FontWeight) : SumUpTextWeight(fontWeight) {
        data object Regular : Compact(FontWeight.Normal)
        data object Semibold : Compact(FontWeight.SemiBold)
        data object Bold : Compact(FontWeight.Bold)
    }
}
