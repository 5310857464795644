package com.fenvevo.merchant.reader.offline.encryption

/** The wrapped SQLCipher key and its GCM IV, both Base64. */
data class EncryptedKeyData(val encryptedKey: String, val iv: String)
