package com.fenvevo.reader.core.utils.tlv

import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException

/**
 * Reads BER-TLV data. A tag whose first byte has its low five bits all set goes on while its bytes
 * have the top bit set; bit 0x20 of the first tag byte marks a constructed object. Lengths are one
 * byte below 0x80, else 0x81/0x82/0x83 followed by one to three length bytes.
 */
object Parser {

    /** The objects from [offset] to the end of [data]. */
    @JvmStatic
    fun parse(data: ByteArray, offset: Int): List<TlvObj> {
        val objects = mutableListOf<TlvObj>()
        var i = offset
        while (i < data.size) {
            val tagStart = i
            if (data[i++].toInt() and 0x1F == 0x1F) {
                while (i < data.size && data[i].toInt() and 0x80 != 0) i++
                i++
            }
            if (i >= data.size) throw CardReaderParseErrorException("TLV truncated at offset $tagStart", data)
            val tag = data.copyOfRange(tagStart, i)
            var length = data[i++].toInt() and 0xFF
            if (length > 0x80) {
                val count = length - 0x80
                if (count > 3 || i + count > data.size) throw CardReaderParseErrorException("Bad TLV length at offset $tagStart", data)
                length = 0
                repeat(count) { length = (length shl 8) or (data[i++].toInt() and 0xFF) }
            } else if (length == 0x80) {
                throw CardReaderParseErrorException("Indefinite TLV length at offset $tagStart", data)
            }
            if (i + length > data.size) throw CardReaderParseErrorException("TLV value truncated at offset $tagStart", data)
            val value = data.copyOfRange(i, i + length)
            i += length
            objects += if (tag[0].toInt() and 0x20 != 0) ConstructedObject(tag, value) else PrimitiveObject(tag, value)
        }
        return objects
    }

    internal fun tagBytes(tag: Int): ByteArray {
        var size = 1
        while (size < 4 && tag ushr (8 * size) != 0) size++
        return ByteArray(size) { (tag ushr (8 * (size - 1 - it))).toByte() }
    }

    internal fun lengthBytes(length: Int): ByteArray = when {
        length < 0x80 -> byteArrayOf(length.toByte())
        length <= 0xFF -> byteArrayOf(0x81.toByte(), length.toByte())
        length <= 0xFFFF -> byteArrayOf(0x82.toByte(), (length shr 8).toByte(), length.toByte())
        else -> byteArrayOf(0x83.toByte(), (length shr 16).toByte(), (length shr 8).toByte(), length.toByte())
    }
}
