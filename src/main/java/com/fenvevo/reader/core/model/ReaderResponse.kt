package com.fenvevo.reader.core.model

/** Raw bytes of a reply from the card reader. */
class ReaderResponse(val bytes: ByteArray)
