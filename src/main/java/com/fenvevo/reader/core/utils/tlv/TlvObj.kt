package com.fenvevo.reader.core.utils.tlv

/**
 * A BER-TLV object (as EMV uses them): tag bytes, a length, then [valueBytes].
 */
abstract class TlvObj(val tag: ByteArray, val valueBytes: ByteArray) {
    /** The tag bytes read as one big-endian number: DF 81 0C gives 0xDF810C. */
    val tagAsInteger: Int
        get() = tag.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
}
