/*
 * Builds the batch upload terminal payload from stored offline transactions. One currency code,
 * read from the order model use case, applies to every transaction in the batch. If that code is
 * null or not a known ISO 4217 code, an error is logged and an empty list is returned. Otherwise
 * each transaction's amount and tip become minor-unit money models and its status string becomes
 * an offline result. Affiliate data and client checks are attached according to the reader type
 * and the transaction's BIN block flag.
 */
package com.fenvevo.merchant.reader.offline.network.mappers

import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.LocationApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.MoneyApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalAffiliateApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalApiModel
import com.fenvevo.merchant.reader.offline.network.providers.OfflineResultProvider
import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import javax.inject.Inject

class TerminalApiModelMapper @Inject constructor(
    private val getOfflineOrderModelTransactionInfoUseCase: GetOfflineOrderModelTransactionInfoUseCase,
    private val offlineResultProvider: OfflineResultProvider,
    private val cardReaderPropertiesContract: CardReaderPropertiesContract,
) {

    /**
     * Only a blocked BIN produces a check entry; otherwise the field is null rather than an empty
     * list.
     */
    private fun clientChecks(isBinBlocked: Boolean): List<TerminalApiModel.ClientChecks>? {
        return if (isBinBlocked) {
            listOf(TerminalApiModel.ClientChecks.bin_check_failed)
        } else {
            null
        }
    }

    /**
     * Converts a decimal amount to a whole count of minor units. For a two-digit currency, 12.345
     * moves to 1234.5 and rounds half-even to 1234, while 12.355 moves to 1235.5 and rounds to
     * 1236.
     */
    private fun moneyApiModel(
        amount: BigDecimal,
        currencyCode: String,
        currency: Currency,
    ) = MoneyApiModel(
        currency = currencyCode,
        // Currencies without a defined minor unit report a negative fraction digit count
        minorUnit = currency.defaultFractionDigits.coerceAtLeast(0),
        amount = amount.movePointRight(
            currency.defaultFractionDigits.coerceAtLeast(0),
        )
            .setScale(0, RoundingMode.HALF_EVEN)
            .toLong(),
    )

    private fun zeroMoneyApiModel(
        currencyCode: String,
        currency: Currency,
    ): MoneyApiModel = moneyApiModel(BigDecimal.ZERO, currencyCode, currency)

    operator fun invoke(responses: List<SumUpOfflineTransactionModel>): List<TerminalApiModel> =
        mutableListOf<TerminalApiModel>().apply {
            val currencyCode = getOfflineOrderModelTransactionInfoUseCase().currencyCode
            if (currencyCode == null) {
                Log.e("Currency is null from OrderModel")
                // This non-local return exits invoke with the still empty list, so no transaction
                // is mapped without a currency.
                return this
            }
            val currency = try {
                // Currency.getInstance throws IllegalArgumentException for codes outside ISO 4217,
                // which is caught below to return the empty list.
                Currency.getInstance(currencyCode)
            } catch (e: IllegalArgumentException) {
                Log.e("Unknown currency for offline batch mapping: $currencyCode", e)
                return this
            }

            responses.forEach { modelResponse ->
                add(
                    TerminalApiModel(
                        clientStartTime = modelResponse.clientStartTime,
                        clientTimezone = modelResponse.clientTimezone,
                        amount = moneyApiModel(
                            amount = modelResponse.totalAmount,
                            currencyCode = currencyCode,
                            currency = currency,
                        ),

                        readerResponses = modelResponse.readerResponses,
                        description = modelResponse.description,
                        gpsCoordinates = LocationApiModel(
                            latitude = BigDecimal(modelResponse.latitude),
                            longitude = BigDecimal(modelResponse.longitude),
                        ),
                        tipAmount = modelResponse.tipAmount?.let {
                            moneyApiModel(
                                amount = it,
                                currencyCode = currencyCode,
                                currency = currency,
                            )
                        } ?: zeroMoneyApiModel(currencyCode = currencyCode, currency = currency),
                        offlineResult = offlineResultProvider(modelResponse.transactionStatus),
                        affiliate = if (!cardReaderPropertiesContract.isAndroidTerminal) {
                            TerminalAffiliateApiModel(
                                appId = modelResponse.appId,
                                foreignTransactionId = modelResponse.foreignTransactionId,
                            )
                        } else {
                            null
                        },
                        clientChecks = clientChecks(isBinBlocked = modelResponse.isBinBlocked),
                    ),
                )
            }
        }
}
