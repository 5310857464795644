package com.fenvevo.designlib.circuitui.models

/** Whether the header bar's superscript stands above the title (Normal) or they swap places. */
enum class SumUpHeaderBarTitleSuperscriptTitleStyle(val attributeValue: Int) { Normal(0), Swapped(1) }
