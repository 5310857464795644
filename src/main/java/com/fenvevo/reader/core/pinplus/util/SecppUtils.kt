/*
 * Builds and parses unprotected messages, which are laid out as a 3-byte header followed by the
 * payload. The header holds a big-endian 16-bit payload length and then one sequence byte. Parsing
 * checks the declared length against the bytes actually received and rejects frames that
 * Utils.isProtected flags. Assembly writes the same header with a fixed sequence byte. The
 * remaining helpers convert 16-bit values to and from byte pairs and encode 0 to 99 as one packed
 * BCD value.
 */
package com.fenvevo.reader.core.pinplus.util

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException
import com.fenvevo.reader.core.utils.HexUtils
import java.nio.ByteBuffer

object SecppUtils {
    private const val PAYLOAD_MAX_SIZE = 0x7FFF // 32767 bytes: the length's top bit marks a protected frame
    private const val UNPROTECTED_HEADER_LENGTH = 3

    @Suppress("MagicNumber")
    @Throws(CardReaderParseErrorException::class)
    fun parseUnprotectedMessage(message: ByteArray): ByteArray {
        // The header must be complete before message[0], message[1] and message[2] can be read, so
        // anything shorter fails here.
        if (message.size < UNPROTECTED_HEADER_LENGTH) {
            throw CardReaderParseErrorException(
                "Bad response length ${message.size}",
                message
            )
        }

        if (Utils.isProtected(message, false)) {
            // we don't implement the protected reception
            throw CardReaderParseErrorException("Cannot parse protected message", message)
        }

        // payload len
        val payloadLength = uint16FromBytes(message[0], message[1])
        Log.v("lengthHigh = ${HexUtils.bsToString(byteArrayOf(message[0]))}," +
                "lengthLow = ${HexUtils.bsToString(byteArrayOf(message[1]))}",)
        Log.d("payloadLength = $payloadLength")

        // The declared length must equal the bytes after the header exactly; for example, header
        // 0x00 0x02 requires a total size of 5, and any extra or missing byte throws.
        if (payloadLength != (message.size - UNPROTECTED_HEADER_LENGTH).toUInt()) {
            throw CardReaderParseErrorException(
                "Bad payload length or data missing." +
                        " expected: $payloadLength" +
                        ", received: ${message.size - UNPROTECTED_HEADER_LENGTH}",
                message
            )
        }
        val seqNo = message[2]
        Log.d("seqNo = $seqNo")
        // The header is dropped here, so a header that declares length 0 yields an empty array.
        val payload = message.copyOfRange(UNPROTECTED_HEADER_LENGTH, message.size)
        Log.d("parsed payload: ${HexUtils.bsToString(payload, false)}")
        return payload
    }

    /**
     * Assemble INS payload into an unprotected message packet.
     */
    @Suppress("MagicNumber")
    fun assembleUnprotectedMessage(payload: ByteArray): ByteArray {
        if (payload.size > PAYLOAD_MAX_SIZE) {
            throw RuntimeException("Payload cannot be more than PAYLOAD_MAX_SIZE = $PAYLOAD_MAX_SIZE")
        }
        // The length is split big-endian; for example, a 300-byte payload gives high 0x01 and low
        // 0x2C.
        val lengthHigh = payload.size shr 8
        val lengthLow = payload.size and 0xFF
        Log.d("payloadLength = ${payload.size}")
        Log.v("lengthHigh = $lengthHigh, lengthLow = $lengthLow")
        // Every assembled message carries the same sequence byte, 0xFF.
        val seqNo: Byte = 0xFF.toByte()
        val messageBuffer = ByteBuffer.allocate(UNPROTECTED_HEADER_LENGTH + payload.size)
        messageBuffer.put(lengthHigh.toByte())
        messageBuffer.put(lengthLow.toByte())
        messageBuffer.put(seqNo)
        messageBuffer.put(payload)
        val messageArray = messageBuffer.array()
        Log.d("generated message: ${HexUtils.bsToString(messageArray, false)}")
        return messageArray
    }

    /**
     * Masking with 0xFF undoes sign extension, so byte -1 contributes 0xFF rather than 0xFFFFFFFF.
     */
    fun uint16FromBytes(byteHigh: Byte, byteLow: Byte): UInt =
        (byteHigh.toUInt() and 0xFFu).shl(8) or
                (byteLow.toUInt() and 0xFFu)

    /**
     * This is the inverse of uint16FromBytes, and any bits above the lowest 16 are dropped.
     */
    fun uint16ToByteArray(value: UInt): ByteArray {
        val highByte = ((value shr 8) and 0xFFu).toByte()
        val lowByte = (value and 0xFFu).toByte()
        return byteArrayOf(highByte, lowByte)
    }

    /**
     * Tens go in the upper nibble and units in the lower one, so 42 becomes 0x42; any input of 100
     * or more returns 0xFF.
     */
    @Suppress("MagicNumber")
    fun bcdFromBinary(binary: UInt): UInt {
        return if (binary >= 100u) {
            0xFFu
        } else {
            val binaryDiv: UInt = binary / 10u
            val upperDigit = binaryDiv.shl(4)
            val lowerDigit: UInt = binary - binaryDiv * 10u
            upperDigit or lowerDigit
        }
    }
}
