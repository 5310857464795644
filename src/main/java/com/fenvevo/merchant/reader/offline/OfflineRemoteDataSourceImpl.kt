/*
 * Fetches offline limits and uploads offline transaction batches through the injected API
 * providers, mapping each raw response to the contract's response types. Each call asks
 * AuthTokenProvider for a token and invokes the API provider anew instead of holding a client.
 * Batch upload accepts only ReaderMobileEdgeOfflineBatchUploadRequest, and any other
 * OfflineBatchUploadRequest implementation is logged and rejected.
 */
package com.fenvevo.merchant.reader.offline

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.models.OfflineBatchUploadRequest
import com.fenvevo.contract.offline.models.OfflineBatchUploadResponse
import com.fenvevo.contract.offline.models.OfflineLimitsResponse
import com.fenvevo.contract.offline.network.OfflineRemoteDataSource
import com.fenvevo.merchant.reader.offline.network.api.limits.model.toOfflineBatchUploadResponse
import com.fenvevo.merchant.reader.offline.network.api.limits.model.toOfflineLimitsResponse
import com.fenvevo.merchant.reader.offline.network.batch.ReaderMobileEdgeOfflineBatchUploadRequest
import com.fenvevo.merchant.reader.offline.network.providers.OfflineApiProvider
import com.fenvevo.merchant.reader.offline.network.providers.OfflinePaymentApiProvider
import com.fenvevo.merchant.reader.offline.providers.AuthTokenProvider

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflineRemoteDataSourceImpl @Inject constructor(
    private val getAuthToken: AuthTokenProvider,
    private val offlineApiProvider: OfflineApiProvider,
    private val offlinePaymentApiProvider: OfflinePaymentApiProvider,
) : OfflineRemoteDataSource {

    /**
     * Exceptions from the token provider, the API call or the mapping are not caught here and
     * reach the caller.
     */
    override suspend fun fetchOfflineLimits(): OfflineLimitsResponse {
        val response = offlineApiProvider().mobileEdgeWebOfflineControllerLimits(
            authorizationToken = getAuthToken()
        )

        return response.toOfflineLimitsResponse()
    }

    override suspend fun uploadOfflineTransactionsBatch(
        request: OfflineBatchUploadRequest
    ): OfflineBatchUploadResponse {
        if(request is ReaderMobileEdgeOfflineBatchUploadRequest) {
            val response = offlinePaymentApiProvider().terminalsBatchUploading(
                authorizationToken = getAuthToken(),
                xFongId = generateXFongId(),
                request = request.body,
            )

            return  response.toOfflineBatchUploadResponse()
        } else {
            Log.e("Invalid request model!")
            // The message names the expected simple class name and the received qualified name;
            // for an anonymous class qualifiedName is null and prints as null.
            throw IllegalStateException(
                "Invalid request model! Expected ${ReaderMobileEdgeOfflineBatchUploadRequest::class.simpleName}, got ${request::class.qualifiedName}"
            )
        }
    }

    /**
     * Generates a new random UUID string for each upload, sent as xFongId, so every upload carries
     * its own value.
     */
    private fun generateXFongId() = UUID.randomUUID().toString()
}
