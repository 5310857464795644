package com.fenvevo.receipts.core.network.api

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.receipts.core.ResultCallback
import com.fenvevo.receipts.core.data.extensions.toErrorApiModel
import com.fenvevo.receipts.core.network.common.ReceiptsCoreNetworkInterceptor
import com.fenvevo.receipts.core.network.model.ErrorResponseApiModel
import com.fenvevo.receipts.core.network.model.ReceiptURLsResponseApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptBodyApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptResponseApiModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Client to communicate with the receipts API.
 */
class ReceiptsCoreApiClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val networkInterceptor: ReceiptsCoreNetworkInterceptor,
    private val environmentHandler: EnvironmentHandler,
) {
    private val errorResponseAdapter = Gson().getAdapter(ErrorResponseApiModel::class.java)

    // Callbacks are delivered on the main thread through this scope.
    private val mainScope: CoroutineScope = MainScope()

    /**
     * Derived once from the injected client, so only calls made here pass through the receipts
     * interceptor.
     */
    private val httpClient by lazy {
        okHttpClient.newBuilder()
            .addInterceptor(networkInterceptor)
            .build()
    }

    private fun <S> executeRequest(
        okHttpClient: OkHttpClient,
        request: Request,
        successAdapter: TypeAdapter<S>,
        callback: ResultCallback<S>,
    ) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The IOException itself is passed on.
                mainScope.launch { callback.onFailure(e.toErrorApiModel()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Reading and parsing the body happen on the OkHttp callback thread; only the
                // callback is invoked inside mainScope.
                tryParseResponse(response, successAdapter, callback)
            }
        })
    }

    @Suppress("TooGenericExceptionCaught")
    private fun <S> tryParseResponse(
        response: Response,
        successAdapter: TypeAdapter<S>,
        callback: ResultCallback<S>,
    ) {
        val body = response.body
        try {
            // Any 2xx code counts as success; every other code is read as an ErrorResponseApiModel
            // body.
            if (response.code in 200..299) {
                val result = successAdapter.fromJson(body?.string())
                mainScope.launch { callback.onSuccess(result) }
            } else {
                // A missing or non-JSON body, or a null parse result, throws here and is reported
                // through the catch below.
                val failure = errorResponseAdapter.fromJson(body?.string()).error
                mainScope.launch { callback.onFailure(failure) }
            }
        } catch (e: Exception) {
            mainScope.launch { callback.onFailure(e.toErrorApiModel()) }
        } finally {
            // Closing in finally releases the response whether parsing succeeded or threw.
            response.close()
        }
    }

    /**
     * Fetches URLs of generated receipts by transaction code.
     *
     * @param transactionCode Identifier (transaction code) of the related transaction
     * @param merchantCode Unique identifier of a merchant
     * @param transactionEventId Identifier of the related TransactionEvent, optional.
     * @param resultCallback Callback with the result of the operation
     */
    internal fun getReceiptURLsByTransactionCodeV2(
        transactionCode: String,
        merchantCode: String,
        transactionEventId: Long? = null,
        resultCallback: ResultCallback<ReceiptURLsResponseApiModel>,
    ) {
        // The codes are inserted into the path unencoded. If the result does not parse as a URL,
        // no request is sent and resultCallback is never called.
        val uriBuilder = "${environmentHandler.currentEnvironment.receiptsUrl}/api/v2/merchants/$merchantCode/receipt-urls/transaction-code/$transactionCode"
            .toHttpUrlOrNull()?.newBuilder()

        // The query parameter is added only when an event id is given; otherwise the URL carries
        // no query.
        if (transactionEventId != null) {
            uriBuilder?.addQueryParameter(
                "transactionEventId",
                transactionEventId.toString(),
            )
        }

        val receiptAdapter = Gson().getAdapter(ReceiptURLsResponseApiModel::class.java)
        val request = uriBuilder?.build()?.toString()?.let {
            Request.Builder()
                .url(it)
                .build()
        }

        request?.let {
            executeRequest(
                okHttpClient = httpClient,
                request = it,
                successAdapter = receiptAdapter,
                callback = resultCallback,
            )
        }
    }

    /**
     * Requests a receipt by transaction code.
     *
     * @param transactionCode Identifier (transaction code) of the related transaction
     * @param merchantCode Unique identifier of a merchant
     * @param transactionEventId Identifier of the related TransactionEvent, optional.
     * @param body Request body
     * @param resultCallback Callback with the result of the operation
     */
    internal fun requestReceiptByTransactionCodeV2(
        transactionCode: String,
        merchantCode: String,
        transactionEventId: Long? = null,
        body: RequestReceiptBodyApiModel,
        resultCallback: ResultCallback<RequestReceiptResponseApiModel>,
    ) {
        // Same rule as above: if the URL does not parse, nothing is posted and resultCallback is
        // never called.
        val uriBuilder = "${environmentHandler.currentEnvironment.receiptsUrl}/api/v2/merchants/$merchantCode/request-receipt/transaction-code/$transactionCode"
            .toHttpUrlOrNull()?.newBuilder()

        if (transactionEventId != null) {
            uriBuilder?.addQueryParameter(
                "transactionEventId",
                transactionEventId.toString(),
            )
        }

        // No media type is passed, so the body carries no Content-Type of its own.
        val receiptRequest = Gson().toJson(body).toRequestBody()
        val receiptResponseAdapter = Gson().getAdapter(RequestReceiptResponseApiModel::class.java)
        val request = uriBuilder
            ?.build()
            ?.let { url ->
                Request.Builder()
                    .url(url)
                    .post(receiptRequest)
                    .build()
            }

        request?.let {
            executeRequest(
                okHttpClient = httpClient,
                request = it,
                successAdapter = receiptResponseAdapter,
                callback = resultCallback,
            )
        }
    }
}
