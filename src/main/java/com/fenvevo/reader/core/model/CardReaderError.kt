package com.fenvevo.reader.core.model

/** Why a command could not reach the card reader. */
enum class CardReaderError {
    NOT_CONNECTED,
}
