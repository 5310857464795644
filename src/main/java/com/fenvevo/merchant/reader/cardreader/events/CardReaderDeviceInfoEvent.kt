package com.fenvevo.merchant.reader.cardreader.events

/** Posted (sticky) on the event bus when the card reader has answered a device-info request. */
class CardReaderDeviceInfoEvent
