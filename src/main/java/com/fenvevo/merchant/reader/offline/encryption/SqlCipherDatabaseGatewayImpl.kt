/*
 * Opens the SQLCipher database file with a raw key, either to test the key or to change it, and
 * closes the database after each call.
 */
package com.fenvevo.merchant.reader.offline.encryption

import java.io.File
import javax.inject.Inject
import net.zetetic.database.sqlcipher.SQLiteDatabase

class SqlCipherDatabaseGatewayImpl @Inject constructor() : SqlCipherDatabaseGateway {
    /** A wrong key makes the first read fail; that (or no native library) answers false. */
    override fun canOpen(dbFile: File, key: ByteArray): Boolean = try {
        open(dbFile, key).use { it.rawQuery("SELECT count(*) FROM sqlite_master", null).use { c -> c.moveToFirst() } }
        true
    } catch (@Suppress("TooGenericExceptionCaught") throwable: Throwable) {
        false
    }

    override fun rekey(dbFile: File, oldKey: ByteArray, newKey: ByteArray) {
        // changePassword re-encrypts the file under newKey; if oldKey cannot open the file, open
        // throws to the caller before changePassword runs.
        open(dbFile, oldKey).use { it.changePassword(newKey) }
    }

    private fun open(dbFile: File, key: ByteArray) =
        SQLiteDatabase.openDatabase(dbFile.absolutePath, key, null, SQLiteDatabase.OPEN_READWRITE, null, null)
}
