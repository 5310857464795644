package com.fenvevo.base.common.util

import java.security.MessageDigest

/** JSON and hashing helpers of the stored preferences. */
object jsonUtil {
    /** Hex SHA-256 of the text's UTF-8 bytes, as stored for a password. */
    @JvmStatic
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
