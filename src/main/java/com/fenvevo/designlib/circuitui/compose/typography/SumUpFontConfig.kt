package com.fenvevo.designlib.circuitui.compose.typography

/*
* Axes:
* wdth: Parameter axis Width
* grad: Parameter axis Grade
* wght: Parameter axis Weight
* xopq: Parameter axis X Opaque
* yopq: Parameter axis Y Opaque
* xtra: Parameter axis X Transparent
* ytuc: Parameter axis Y Uppercase
* ytlc: Parameter axis Y Lowercase
* ytas: Parameter axis Y Ascender
* ytde: Parameter axis Y Descender
* ytfi: Parameter axis Y Traditional Figures
* slnt: Parameter axis Slant
*
* Not Used Axes:
* opsz: Parameter axis Optical Size
* GRAD: Parameter axis Grade
* YOPQ: Parameter axis Y Opaque
* XTRA: Parameter axis X Transparent
* YTUC: Parameter axis Y Uppercase
* YTLC: Parameter axis Y Lowercase
* YTAS: Parameter axis Y Ascender
* YTDE: Parameter axis Y Descender
* YTFI: Parameter axis Y Traditional Figures
*/
internal object SumUpFontConfig {
    /**
     * Shared by every Roboto Flex face, so the faces differ only in weight and slant.
     */
    const val WIDTH = 100f // wdth
    /**
     * An Int, because FontVariation.grade takes an Int.
     */
    const val GRADE = -30 // grad
    /**
     * Used only by the italic faces; a negative slnt leans glyphs to the right.
     */
    const val SLANT = -10f // slnt
    const val XOPQ = 112f // xopq
    const val YOPQ = 89f // yopq
    const val XTRA = 468f // xtra
    const val YTUC = 707f // ytuc
    const val YTLC = 532f // ytlc
    const val YTAS = 750f // ytas
    const val YTDE = -195f // ytde
    const val YTFI = 738f // ytfi

    /**
     * Each value is both the FontWeight a face is registered under and its wght axis value;
     * Compose accepts 1 to 1000.
     */
    enum class Weight(val value: Int) {
        Regular(375),
        Semibold(550),
        Bold(650)
    }
}
