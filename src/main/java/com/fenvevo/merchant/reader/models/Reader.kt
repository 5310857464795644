package com.fenvevo.merchant.reader.models

/** A card reader model the SDK knows. */
class Reader {
    enum class Type { AIR, AIR_LITE, PIN_PLUS, PIN_PLUS_LITE, PIN_PLUS_CLESS, SOLO, SOLO_UL, THREE_G }
}
