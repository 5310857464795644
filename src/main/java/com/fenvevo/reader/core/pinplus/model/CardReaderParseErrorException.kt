package com.fenvevo.reader.core.pinplus.model

/** A reader reply that cannot be parsed; [response] holds its bytes when known. */
class CardReaderParseErrorException(message: String, val response: ByteArray? = null) : Exception(message)
