package com.fenvevo.reader.core.model

/** What a card reader reported about itself; passed on to the payment server's actions. */
class CardReaderDeviceInfo
