package com.fenvevo.merchant.reader.offline.encryption

import java.io.File

/** The SQLCipher calls the rekey migration makes on the database file. */
interface SqlCipherDatabaseGateway {
    fun canOpen(dbFile: File, key: ByteArray): Boolean
    fun rekey(dbFile: File, oldKey: ByteArray, newKey: ByteArray)
}
