package com.fenvevo.reader.core.utils.tlv

import java.io.ByteArrayOutputStream

/** A TLV object whose value is plain data. */
class PrimitiveObject(tag: ByteArray, value: ByteArray) : TlvObj(tag, value) {

    constructor(tag: Int, value: ByteArray) : this(Parser.tagBytes(tag), value)

    /** Size of the whole encoded object: tag, length and value. */
    val objectLength: Int
        get() = serialize().size

    fun serialize(): ByteArray = ByteArrayOutputStream().apply {
        write(tag)
        write(Parser.lengthBytes(valueBytes.size))
        write(valueBytes)
    }.toByteArray()
}
