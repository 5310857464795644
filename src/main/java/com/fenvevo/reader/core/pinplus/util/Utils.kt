package com.fenvevo.reader.core.pinplus.util

import com.fenvevo.android.logging.Log

/**
 * SecPP frame helpers. A frame starts with a 2-byte big-endian word: the payload length, whose top
 * bit marks a protected (encrypted) frame.
 */
object Utils {
    private const val PROTECTED_FLAG = 0x80

    /** A length as the 2-byte big-endian block length of the frames: 300 gives 01 2C. */
    @JvmStatic
    fun getBlockLengthBytes(length: Int): ByteArray =
        byteArrayOf((length shr 8 and 0xFF).toByte(), (length and 0xFF).toByte())

    /** Whether the frame is protected; logs the finding when log is set. */
    @JvmStatic
    fun isProtected(message: ByteArray, log: Boolean): Boolean {
        val protected = message.isNotEmpty() && (message[0].toInt() and PROTECTED_FLAG) != 0
        if (log) Log.d("isProtected = $protected")
        return protected
    }
}
