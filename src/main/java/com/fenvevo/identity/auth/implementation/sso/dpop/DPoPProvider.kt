/*
 * Produces DPoP proofs signed by an EC keypair kept under one alias in the Android Keystore.
 * generateProof picks or creates the keypair, fetches a fresh nonce from the nonce API, and hands
 * both to DPoPProof. Keystore loading errors are kept in a Result and thrown whenever a key is
 * looked up.
 */
package com.fenvevo.identity.auth.implementation.sso.dpop

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchProviderException
import java.security.interfaces.ECPublicKey
import kotlin.coroutines.cancellation.CancellationException

/**
 * Offers access to DPoP proofs.
 */
internal class DPoPProvider(
    private val identityNonceAPI: IdentityNonceAPI,
) {
    private companion object {
        // Keystore
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEYSTORE_KEY = "com.fenvevo.identity.auth.DPOP_KEY"

        // Nonce request
        private const val NONCE_TYPE_DPOP = "dpop"
    }

    // Keystore access

    private val keystore: Result<KeyStore> = try {
        // load(null) opens the Android Keystore. Provider and keystore failures map to
        // DPoPInternalError.Unavailable, and other exceptions are kept as they are.
        val loadKeystore = KeyStore.getInstance(ANDROID_KEYSTORE)
        loadKeystore.load(null)
        Result.success(loadKeystore)
    } catch (e: Exception) {
        when (e) {
            is NoSuchProviderException -> Result.failure(DPoPInternalError.Unavailable)
            is KeyStoreException -> Result.failure(DPoPInternalError.Unavailable)
            else -> Result.failure(e)
        }
    }

    /**
     * Throws the stored keystore error, rather than returning false, when loading failed.
     */
    fun hasEnrolledKey(): Boolean {
        return (getKeypairFromStore() != null)
    }

    suspend fun generateProof(
        httpMethod: String,
        httpURL: String,
        rotateKey: Boolean = false,
    ): String {
        // Generating under the same alias replaces any stored keypair, so after rotation every
        // later proof uses the new key.
        val keypair = if (rotateKey) {
            generateKeypair()
        } else {
            getKeypairFromStore() ?: generateKeypair()
        }

        // A nonce is requested for every proof, and any failure, including cancellation, is thrown
        // here.
        val nonce = getNonce().getOrThrow()
        val dPoPProof = DPoPProof(
            httpMethod = httpMethod,
            httpURL = httpURL,
            nonce = nonce,
            keypair = keypair,
        )

        return dPoPProof.build()
    }

    private fun getKeypairFromStore(): DPoPKeyPair? {
        val keystore = keystore.getOrThrow()
        val entry = keystore.getEntry(KEYSTORE_KEY, null) ?: return null
        // Throws ClassCastException if the alias holds an entry that is not a private-key entry.
        entry as KeyStore.PrivateKeyEntry

        val privateKey = entry.privateKey
        val publicKey = entry.certificate.publicKey as ECPublicKey
        return DPoPKeyPair(privateKey, publicKey)
    }

    private fun generateKeypair(): DPoPKeyPair {
        val keyGenerator =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE)
        val parameterSpec = KeyGenParameterSpec.Builder(
            KEYSTORE_KEY,
            KeyProperties.PURPOSE_SIGN,
        ).apply {
            setDigests(KeyProperties.DIGEST_SHA256)
        }.build()
        keyGenerator.initialize(parameterSpec)

        val keypair = keyGenerator.genKeyPair()
        val privateKey = keypair.private
        val publicKey = keypair.public as ECPublicKey
        return DPoPKeyPair(privateKey, publicKey)
    }

    // Nonce management

    private suspend fun getNonce(): Result<String> = runCatching {
        // Cancellation is rethrown unchanged so it is not reported as NetworkError; other
        // transport errors become NetworkError.
        val nonceResponse = try {
            identityNonceAPI.requestNonce(NonceRequest(NONCE_TYPE_DPOP))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.d("error", e.message ?: "no exception message")
            throw DPoPInternalError.NetworkError
        }

        // A non-2xx status and a body without a nonce both become NonceError.
        if (!nonceResponse.isSuccessful) {
            throw DPoPInternalError.NonceError
        } else {
            return@runCatching nonceResponse.body()?.nonce
                ?: throw DPoPInternalError.NonceError
        }
    }
}
