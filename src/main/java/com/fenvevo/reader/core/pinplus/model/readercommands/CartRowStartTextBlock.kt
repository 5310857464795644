/*
 * Does the same as the end-text block, but with row.textStart aligned to START on x. Both blocks
 * use the same y rule, so a row's two texts get the same vertical placement for the same index.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.pinplus.LiveCartRow

internal class CartRowStartTextBlock(private val row: LiveCartRow, private val index: Int,
                                     private val command: LiveCartCommand) : (LiveCartCommand.SingleTextBlock) -> Unit {
    override fun invoke(singleTextBlock: LiveCartCommand.SingleTextBlock) {
        with(singleTextBlock) {
            text(row.textStart)
            xAlignment(LiveCartCommand.Alignment.START)
            if (index == command.cartRepresentation.lastIndex) {
                yAlignment(LiveCartCommand.Alignment.END)
            } else {
                yAlignment(LiveCartCommand.Alignment.START)
                yCoord(index * 48)
            }
        }
    }

}
