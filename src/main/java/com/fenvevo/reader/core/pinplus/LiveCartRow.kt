package com.fenvevo.reader.core.pinplus

/** One row of the cart shown on the reader: a text at its start (the item) and one at its end (the price). */
data class LiveCartRow(val textStart: String, val textEnd: String)
