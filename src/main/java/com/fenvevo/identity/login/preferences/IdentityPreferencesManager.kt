/*
 * Keeps login-related values (a password hash, a legacy token, a user name, a country, two
 * merchant identifiers, a Boolean flag and a timestamp) in one injected PreferencesDataStore under
 * fixed string keys. Each value has a suspend accessor and a deprecated blocking twin that wraps
 * the same store call in runBlocking, so both read and write the same key and see each other's
 * data. String writes go through setStringKeyValue, where null deletes the key, while Boolean and
 * Long writes call put directly. Plain passwords are turned into a salted PBKDF2 string before
 * storage, but the hashed-password setters store their input unchanged.
 */
package com.fenvevo.identity.login.preferences

import android.text.TextUtils
import android.util.Base64
import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.identity.login.di.IdentityDataStore
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking

@Singleton
open class IdentityPreferencesManager @Inject constructor(
    @IdentityDataStore private val preferencesDataStore: PreferencesDataStore,
) {

    companion object {
        const val IDENTITY_PREFERENCES_FILE_NAME = "identity_preferences_data_store"

        /**
         * These strings are the keys on disk, and each blocking and suspend pair shares one of
         * them, so changing a string leaves values already written under the old key unreachable.
         */
        const val PREFERENCE_PASSWORD = "user.password"
        const val PREFERENCE_LEGACY_TOKEN = "user.token"
        const val PREFERENCE_USER_NAME = "user.name"
        const val PREFERENCE_COUNTRY = "user.country"
        const val PREVIOUSLY_LOGGED_IN_MERCHANT = "PREVIOUSLY_LOGGED_IN_MERCHANT"
        const val PREFERENCE_REGISTER_SERIAL_NUMBER = "register.serialnumber"
        const val PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS =
            "user.lastAccessTokenSuccessfulCheck"
        /**
         * This key is separate from PREVIOUSLY_LOGGED_IN_MERCHANT, so writing one of the two
         * merchant values never changes the other.
         */
        const val PREFERENCE_LAST_LOGGED_IN_MID = "user.lastMid"

        const val ORIGINAL_SHARED_PREFS_FILE_NAME = "kaching_user_preferences"
    }

    // A null value removes the key instead of storing it.
    private suspend fun setStringKeyValue(key: String, value: String?) {
        // Only null clears the key, and an empty string is stored as an empty value.
        if (value == null) {
            preferencesDataStore.remove(key)
        } else {
            preferencesDataStore.put(key, value)
        }
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setHashedPasswordAsync() instead")
    @Throws(InterruptedException::class)
    fun setHashedPassword(hashedPassword: String?) {
        // runBlocking holds the calling thread until the store write returns, and it writes the
        // same key as setHashedPasswordAsync.
        runBlocking { setStringKeyValue(key = PREFERENCE_PASSWORD, value = hashedPassword) }
    }

    /**
     * The input is stored exactly as given, with no hashing, so callers must pass a value that is
     * already hashed, and null removes the key.
     */
    suspend fun setHashedPasswordAsync(hashedPassword: String?) {
        setStringKeyValue(key = PREFERENCE_PASSWORD, value = hashedPassword)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getHashedPasswordAsync() instead")
    fun getHashedPassword(): String? {
        return runBlocking { preferencesDataStore.getString(key = PREFERENCE_PASSWORD) }
    }

    /**
     * Returns whatever is under the key: a "salt:hash" string from setPassword, a value passed to
     * a hashed setter unchanged, or null when the key is absent or was cleared.
     */
    suspend fun getHashedPasswordAsync(): String? {
        return preferencesDataStore.getString(key = PREFERENCE_PASSWORD)
    }

    /**
     * A salted PBKDF2 hash, Base64 salt and hash joined by ":", so the stored value can't be found
     * in lookup tables or cheaply brute-forced.
     */
    private fun hashPassword(password: String): String {
        // A new 16-byte random salt is drawn on every call, so hashing the same password twice
        // gives two different strings. Stored values therefore can't be compared by equality, and
        // a check must split off the salt and derive the hash again with the same settings.
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // PBEKeySpec takes the password chars, the salt, 310,000 iterations and a 256-bit key
        // length. The derivation runs on the calling thread, so each call costs 310,000
        // HMAC-SHA256 rounds.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 310_000, 256)).encoded
        // A 16-byte salt encodes to 24 Base64 chars and the 32-byte hash to 44, giving 24 + 1 + 44
        // = 69 chars. NO_WRAP keeps line breaks out, and since ':' is not in the Base64 alphabet,
        // the first colon always splits salt from hash.
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setPasswordAsync() instead")
    fun setPassword(password: String?) {
        // An empty or null password clears the stored value instead of hashing an empty string.
        // Any other value is hashed (hashPassword) before storage, so a value that is already
        // hashed must go through setHashedPassword instead, or it will be hashed twice.
        val hashedPassword = if (TextUtils.isEmpty(password)) null else hashPassword(password!!)

        // The hash above is computed before runBlocking starts, so the calling thread is held for
        // both the PBKDF2 work and the store write.
        runBlocking { setStringKeyValue(key = PREFERENCE_PASSWORD, value = hashedPassword) }
    }

    suspend fun setPasswordAsync(password: String?) {
        // Same rule as setPassword: empty or null clears the key, and anything else is stored as
        // its salted hash under the same key that setHashedPasswordAsync writes to.
        val hashedPassword = if (TextUtils.isEmpty(password)) null else hashPassword(password!!)
        // hashPassword ran in the caller's coroutine context with no dispatcher switch, so the key
        // derivation occupies whatever thread that context uses.
        setStringKeyValue(key = PREFERENCE_PASSWORD, value = hashedPassword)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setLegacyTokenAsync() instead")
    fun setLegacyToken(legacyToken: String?) {
        // It blocks on the same write as setLegacyTokenAsync, and null removes the token.
        runBlocking { setStringKeyValue(key = PREFERENCE_LEGACY_TOKEN, value = legacyToken) }
    }

    suspend fun setLegacyTokenAsync(legacyToken: String?) {
        setStringKeyValue(key = PREFERENCE_LEGACY_TOKEN, value = legacyToken)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getLegacyTokenAsync() instead")
    @Throws(InterruptedException::class)
    fun getLegacyToken(): String? {
        // Returns null when no token has been written or it was cleared.
        return runBlocking { preferencesDataStore.getString(key = PREFERENCE_LEGACY_TOKEN) }
    }

    suspend fun getLegacyTokenAsync(): String? {
        return preferencesDataStore.getString(key = PREFERENCE_LEGACY_TOKEN)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setUserNameAsync() instead")
    fun setUserName(value: String?) {
        runBlocking { setStringKeyValue(key = PREFERENCE_USER_NAME, value = value) }
    }

    /**
     * This is the key that getEmailAddress and getEmailAddressAsync read back.
     */
    suspend fun setUserNameAsync(value: String?) {
        setStringKeyValue(key = PREFERENCE_USER_NAME, value = value)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getEmailAddressAsync() instead")
    fun getEmailAddress(): String? {
        // It reads PREFERENCE_USER_NAME, so it returns the value last passed to setUserName or
        // setUserNameAsync.
        return runBlocking { preferencesDataStore.getString(key = PREFERENCE_USER_NAME) }
    }

    suspend fun getEmailAddressAsync(): String? {
        return preferencesDataStore.getString(key = PREFERENCE_USER_NAME)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setCountryAsync() instead")
    fun setCountry(country: String?) {
        // A null country removes the key, and getCountry then returns null.
        runBlocking { setStringKeyValue(key = PREFERENCE_COUNTRY, value = country) }
    }

    suspend fun setCountryAsync(country: String?) {
        setStringKeyValue(key = PREFERENCE_COUNTRY, value = country)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getCountryAsync() instead")
    fun getCountry(): String? {
        return runBlocking { preferencesDataStore.getString(key = PREFERENCE_COUNTRY) }
    }

    suspend fun getCountryAsync(): String? {
        return preferencesDataStore.getString(key = PREFERENCE_COUNTRY)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setPreviouslyLoggedInMerchantAsync() instead")
    fun setPreviouslyLoggedInMerchant(previouslyLoggedInMerchant: String?) {
        // A null merchant value deletes the key rather than storing null.
        runBlocking {
            setStringKeyValue(
                key = PREVIOUSLY_LOGGED_IN_MERCHANT,
                value = previouslyLoggedInMerchant
            )
        }
    }

    suspend fun setPreviouslyLoggedInMerchantAsync(previouslyLoggedInMerchant: String?) {
        setStringKeyValue(key = PREVIOUSLY_LOGGED_IN_MERCHANT, value = previouslyLoggedInMerchant)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getPreviouslyLoggedInMerchantAsync() instead")
    @Throws(InterruptedException::class)
    fun getPreviouslyLoggedInMerchant(): String? {
        // Returns null when no previous merchant was saved.
        return runBlocking { preferencesDataStore.getString(key = PREVIOUSLY_LOGGED_IN_MERCHANT) }
    }

    suspend fun getPreviouslyLoggedInMerchantAsync(): String? {
        return preferencesDataStore.getString(key = PREVIOUSLY_LOGGED_IN_MERCHANT)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setIsRegisterSerialNumberBeenTrackedAsync() instead")
    fun setRegisterSerialNumberBeenTracked(status: Boolean) {
        runBlocking {
            // A Boolean is stored under this key through put directly, so there is no removal path
            // and false is written as a real value.
            preferencesDataStore.put(key = PREFERENCE_REGISTER_SERIAL_NUMBER, value = status)
        }
    }

    suspend fun setIsRegisterSerialNumberBeenTrackedAsync(status: Boolean) {
        preferencesDataStore.put(key = PREFERENCE_REGISTER_SERIAL_NUMBER, value = status)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getIsRegisterSerialNumberBeenTrackedAsync() instead")
    fun isRegisterSerialNumberBeenTracked(): Boolean {
        return runBlocking {
            // The default false is returned both when the key was never written and when false was
            // stored, so callers can't tell the two apart.
            preferencesDataStore.getBoolean(key = PREFERENCE_REGISTER_SERIAL_NUMBER, false)
        }
    }

    suspend fun getIsRegisterSerialNumberBeenTrackedAsync(): Boolean {
        return preferencesDataStore.getBoolean(key = PREFERENCE_REGISTER_SERIAL_NUMBER, false)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use setLastAccessTokenSuccessfulCheckTimeMillisAsync() instead")
    fun setLastAccessTokenSuccessfulCheckTimeMillis(timeInMilliseconds: Long) {
        runBlocking {
            // The Long goes to put directly, and 0 or a negative value is stored as given.
            preferencesDataStore.put(
                key = PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS,
                value = timeInMilliseconds
            )
        }
    }

    suspend fun setLastAccessTokenSuccessfulCheckTimeMillisAsync(timeInMilliseconds: Long) {
        preferencesDataStore.put(
            key = PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS,
            value = timeInMilliseconds
        )
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getLastAccessTokenSuccessfulCheckTimeMillisAsync() instead")
    fun getLastAccessTokenSuccessfulCheckTimeMillis(): Long {
        return runBlocking {
            // It yields 0L when nothing was recorded, so a stored 0 and a missing value look the
            // same.
            preferencesDataStore.getLong(
                key = PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS,
                defaultValue = 0L
            )
        }
    }

    suspend fun getLastAccessTokenSuccessfulCheckTimeMillisAsync(): Long {
        return preferencesDataStore.getLong(
            key = PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS,
            defaultValue = 0L
        )
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Use setLastLoggedInMerchantCodeAsync() instead")
    fun setLastLoggedInMerchantCode(value: String?) {
        // A null code removes the last logged-in merchant key.
        runBlocking { setStringKeyValue(key = PREFERENCE_LAST_LOGGED_IN_MID, value = value) }
    }

    suspend fun setLastLoggedInMerchantCodeAsync(value: String?) {
        setStringKeyValue(key = PREFERENCE_LAST_LOGGED_IN_MID, value = value)
    }

    /**
     * Using a blocking operation is forbidden.
     */
    @Deprecated("Using a blocking operation is forbidden. Use getLastLoggedInMerchantCodeAsync() instead")
    @Throws(InterruptedException::class)
    fun getLastLoggedInMerchantCode(): String? {
        // Returns null when no merchant code was saved or it was cleared.
        return runBlocking { preferencesDataStore.getString(key = PREFERENCE_LAST_LOGGED_IN_MID) }
    }

    suspend fun getLastLoggedInMerchantCodeAsync(): String? {
        // It reads the same key as the blocking getter, so both return the value written by either
        // setter.
        return preferencesDataStore.getString(key = PREFERENCE_LAST_LOGGED_IN_MID)
    }
}
