/*
 * Lists the card reader models, plus an UNKNOWN member.
 */
package com.fenvevo.merchant.reader.models

enum class ReaderType {
    SOLO,
    SOLO_LITE,
    AIR,
    THREE_G,
    PIN_PLUS,
    UNKNOWN
}
