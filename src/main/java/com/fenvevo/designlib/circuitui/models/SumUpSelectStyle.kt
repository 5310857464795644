package com.fenvevo.designlib.circuitui.models

/** Select field styles, in the order of the `sumupSelectStyle` XML values. */
enum class SumUpSelectStyle { NORMAL, NO_BORDER }

/** Select field states, in the order of the `sumupSelectFieldState` XML values. */
enum class SumUpSelectFieldState { DEFAULT, ERROR, DISABLED }

/** Unknown indexes fall back to DEFAULT. */
fun getSumUpSelectStateFromIndex(index: Int): SumUpSelectFieldState =
    SumUpSelectFieldState.entries.getOrNull(index) ?: SumUpSelectFieldState.DEFAULT
