package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Models of SumUp's offline service (limits, health check, batch upload), in the form its OpenAPI
// generator gives them; the adapters of the first five are the *JsonAdapter files beside this one.

@JsonClass(generateAdapter = true)
data class OfflineLimitsApiModel(
    @Json(name = "max_amount_per_session") val maxAmountPerSession: Int,
    @Json(name = "max_amount_per_transaction") val maxAmountPerTransaction: Int,
    @Json(name = "min_amount_per_transaction") val minAmountPerTransaction: Int,
    @Json(name = "transaction_count_per_session") val transactionCountPerSession: Int,
)

@JsonClass(generateAdapter = true)
data class OfflineLimitsResponseDataApiModel(
    @Json(name = "bin_block_list") val binBlockList: List<List<Int>>,
    @Json(name = "limits") val limits: OfflineLimitsApiModel,
    @Json(name = "max_session_duration_min") val maxSessionDurationMin: Int,
)

@JsonClass(generateAdapter = true)
data class OfflineLimitsResponseApiModel(
    @Json(name = "data") val `data`: OfflineLimitsResponseDataApiModel,
)

@JsonClass(generateAdapter = true)
data class OfflineHeathCheckResponseApiModel(
    @Json(name = "status") val status: Status,
) {
    /** No code reads a status, so its values are not known here. */
    enum class Status
}

@JsonClass(generateAdapter = true)
data class ReaderApiModel(
    @Json(name = "serial_number") val serialNumber: String,
    @Json(name = "battery_level") val batteryLevel: Int? = null,
    @Json(name = "connection_type") val connectionType: ConnectionType? = null,
) {
    /** No code sets a connection type, so its values are not known here. */
    enum class ConnectionType
}

data class MoneyApiModel(
    @Json(name = "currency") val currency: String,
    @Json(name = "minor_unit") val minorUnit: Int,
    @Json(name = "amount") val amount: Long,
)

data class LocationApiModel(
    @Json(name = "latitude") val latitude: java.math.BigDecimal,
    @Json(name = "longitude") val longitude: java.math.BigDecimal,
)

data class TerminalAffiliateApiModel(
    @Json(name = "app_id") val appId: String?,
    @Json(name = "foreign_transaction_id") val foreignTransactionId: String?,
)

data class TerminalApiModel(
    @Json(name = "client_start_time") val clientStartTime: String?,
    @Json(name = "client_timezone") val clientTimezone: String?,
    @Json(name = "amount") val amount: MoneyApiModel,
    @Json(name = "reader_responses") val readerResponses: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "gps_coordinates") val gpsCoordinates: LocationApiModel,
    @Json(name = "tip_amount") val tipAmount: MoneyApiModel,
    @Json(name = "offline_result") val offlineResult: OfflineResult,
    @Json(name = "affiliate") val affiliate: TerminalAffiliateApiModel?,
    @Json(name = "client_checks") val clientChecks: List<ClientChecks>?,
) {
    enum class OfflineResult { success, failure, canceled }
    enum class ClientChecks { bin_check_failed }
}

/** The body of a batch upload: the stored offline transactions of one reader. */
data class TerminalsBatchUploadRequestApiModel(
    @Json(name = "reader") val reader: ReaderApiModel?,
    @Json(name = "transactions") val transactions: List<TerminalApiModel>,
)

data class TerminalsBatchUploadResponseApiModel(
    @Json(name = "batch_id") val batchId: String?,
    @Json(name = "crypto_header") val cryptoHeader: String?,
)
