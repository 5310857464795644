/*
 * Pairs a text size with a weight, and restricts each family to sizes and weights of its own kind
 * at compile time. SumUpSpanStyle reads only the weight from it.
 */
package com.fenvevo.designlib.circuitui.components.text.model

import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * Sealed, so the five nested classes are the only scales. Size and weight are fixed at
 * construction.
 */
sealed class SumUpTypeScale(
    internal val size: SumUpTextSize,
    internal val weight: SumUpTextWeight,
) {
    /**
     * The parameter types are the nested Compact kinds, so a Body size cannot be paired with a
     * Compact weight.
     */
    class Compact(
        size: SumUpTextSize.Compact,
        weight: SumUpTextWeight.Compact,
    ) : SumUpTypeScale(size, weight)

    class Body(
        size: SumUpTextSize.Body,
        weight: SumUpTextWeight.Body,
    ) : SumUpTypeScale(size, weight)

    /**
     * Numeral takes no weight and is always semibold.
     */
    class Numeral(
        size: SumUpTextSize.Numeral,
    ) : SumUpTypeScale(size, SumUpTextWeight.Numeral.Semibold)

    class Display(
        size: SumUpTextSize.Display,
        weight: SumUpTextWeight.Display,
    ) : SumUpTypeScale(size, weight)

    /**
     * Headline is always bold, and only its size is chosen.
     */
    class Headline(
        size: SumUpTextSize.Headline,
    ) : SumUpTypeScale(size, SumUpTextWeight.Headline.Bold)
}
