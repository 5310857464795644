package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.pinplus.LiveCartRow

/** The cart shown live on the Solo's screen: its rows, each drawn as text blocks placed on the screen. */
internal class LiveCartCommand(val cartRepresentation: List<LiveCartRow>) {

    enum class Alignment { START, END }

    /** One block of text and where it sits: its alignment on both axes and, from the top, its height. */
    class SingleTextBlock {
        var text = ""
            private set
        var xAlignment = Alignment.START
            private set
        var yAlignment = Alignment.START
            private set
        var yCoord = 0
            private set

        fun text(value: String) { text = value }
        fun xAlignment(value: Alignment) { xAlignment = value }
        fun yAlignment(value: Alignment) { yAlignment = value }
        fun yCoord(value: Int) { yCoord = value }
    }
}
