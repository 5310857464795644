package com.fenvevo.merchant.reader.cardreader.events

/** Base of the card reader's results posted on the event bus. */
abstract class CardReaderEvent
