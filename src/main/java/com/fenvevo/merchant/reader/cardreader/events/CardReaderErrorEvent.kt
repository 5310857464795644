package com.fenvevo.merchant.reader.cardreader.events

/** Posted (sticky) on the event bus when the card reader fails or disconnects. */
class CardReaderErrorEvent
