/*
 * Parses a card reader's Launch Transaction reply and turns it into two ready-made reply messages,
 * an init-transaction reply and a get-transaction-data reply, plus card details and approval
 * flags. Control enters through invoke, which calls parse. parse unwraps the message, checks the
 * MID/CID, reads the status word and hands the TLV data to parseTlvData. That method descends into
 * the disposition and outcome-summary groups and fills the private fields. Once the TLVs are read,
 * an OK status sends the card status to the contact or contactless builder, and any other status
 * builds error replies instead. parse never clears fields first, so an instance holds the state of
 * one response, and the public getters are only meaningful after invoke.
 */
package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.ReaderResponse
import com.fenvevo.reader.core.pinplus.util.SecppUtils
import com.fenvevo.reader.core.utils.HexUtils.bsToString
import com.fenvevo.reader.core.utils.tlv.ConstructedObject
import com.fenvevo.reader.core.utils.tlv.Parser
import com.fenvevo.reader.core.utils.tlv.PrimitiveObject
import java.io.ByteArrayOutputStream
import java.io.IOException

class LaunchTransactionResponse {

    companion object {
        /**
         * The first two payload bytes must match the LAUNCH_TRX pair, or parse rejects the reply;
         * the GET_TRX_DATA and INIT_TRX pairs head the messages this class builds.
         */
        private const val LAUNCH_TRX_MID: Byte = 1
        private const val LAUNCH_TRX_CID: Byte = 31
        private const val GET_TRX_DATA_MID: Byte = 1
        private const val GET_TRX_DATA_CID: Byte = 18
        private const val INIT_TRX_MID: Byte = 1
        private const val INIT_TRX_CID: Byte = 17
        /**
         * Size of the length field that comes before the TLV data, which is present only when the
         * status is OK.
         */
        private const val TLV_DATA_LENGTH_LENGTH = 2

        /**
         * D1 and F1 are read at the top level; the card status, ATR and KSN tags are read inside
         * F1, and the BIN, scheme, truncated PAN, outcome, CVM and kernel-ID tags inside FF11.
         */
        private const val TAG_PROTECTED_RESPONSE = 0xD1
        private const val TAG_TRX_DISPOSITION = 0xF1
        private const val TAG_CARD_STATUS = 0xDF11

        private const val TAG_ATR = 0xDF12
        private const val TAG_CARD_SCHEME_A = 0x9F12
        private const val TAG_CARD_SCHEME_B = 0x50
        private const val TAG_TRUNCATED_PAN = 0xCE

        private const val TAG_BIN = 0x9F0C

        private const val TAG_KSN = 0xDF13

        private const val MID_CID_LENGTH = 2
        private const val STATUS_CODE_LENGTH = 2

        private const val STATUS_OK: UInt = 0x0000u
        private const val STATUS_ERR: UInt = 0xFF00u
        private const val STATUS_ERR_CANCELED: UInt = 0xFFE0u
        private const val STATUS_ERR_PIN_TIMEOUT: UInt = 0xBFFCu
        private const val STATUS_ERR_TIMEOUT: UInt = 0xFFFEu

        /**
         * handleCardStatuses compares the card status against these two values with contentEquals,
         * and any other value, null included, is a parse error.
         */
        private val CONTACT_POWERED_ON_AVAILABLE = byteArrayOf(0x43, 0x00)
        private val CONTACTLESS = byteArrayOf(0x20, 0x00)

        private const val TAG_OUTCOME_RESULT = 0xC1
        private const val TAG_CVM = 0xC2
        private const val TAG_CLESS_KERNEL_ID = 0xDF810C
        private const val TAG_OUTCOME_SUMMARY = 0xFF11

        const val OUTCOME_ONLINE_REQUEST: Byte = 0
        const val OUTCOME_DECLINED: Byte = 1
        const val OUTCOME_ABORTED: Byte = 2
        const val OUTCOME_TRY_ANOTHER_INTERFACE: Byte = 2
        const val OUTCOME_OFFLINE_APPROVED: Byte = 4
        const val OUTCOME_CARD_READER_OK: Byte = 5

        const val CVM_NO_PREFERENCE: Byte = 0
        const val CVM_ONLINE_PIN: Byte = 1
        const val CVM_CONFIRMATION_CODE_VERIFIED: Byte = 2
        const val CVM_ONLINE_OBTAIN_SIGNATURE: Byte = 3
        const val CVM_NO_CVM: Byte = 4

        const val ERR_NOT_ALLOWED: UInt = 0xFF4Du

        private const val LAUNCH_TRX_PAYLOAD_MIN_SIZE = 4
    }

    /**
     * CVM_ONLINE_PIN is left out, so a reply asking for online PIN is never offline approved, and
     * a null cvm never matches this list.
     */
    private val acceptableCvmList = listOf(CVM_NO_CVM, CVM_CONFIRMATION_CODE_VERIFIED, CVM_ONLINE_OBTAIN_SIGNATURE, CVM_NO_PREFERENCE)

    private val approvedOutcomeResultList = listOf(OUTCOME_ONLINE_REQUEST, OUTCOME_OFFLINE_APPROVED)

    /**
     * Stays STATUS_ERR until parse reads the status word, so isStatusOkay is false before invoke
     * and when parse throws on a short payload or a bad MID/CID.
     */
    var status: UInt = STATUS_ERR
        private set

    /**
     * Built by parse: the contact or contactless builders set initTrxResponse, the D1 tag sets
     * getTrxDataResponse, and both are overwritten with error replies on a non-OK status.
     */
    var initTrxResponse: ByteArray? = null
    var getTrxDataResponse: ByteArray? = null

    var cvm: Byte? = null

    var outcomeResult: Byte? = null

    private var chipAnswerToReset: ByteArray? = null

    private var cardStatus: ByteArray? = null

    private var ksn: ByteArray? = null

    private var cardSchemeBytes: ByteArray? = null
    val cardScheme: String?
        get() = cardSchemeBytes?.toString(Charsets.US_ASCII)

    private var cardLast4digitsBytes: ByteArray? = null
    /**
     * Uses bsToString, like cardBin, while cardScheme is decoded as US-ASCII text.
     */
    val cardLast4Digits: String?
        get() = cardLast4digitsBytes?.let { bsToString(it) }

    private var cardBinBytes: ByteArray? = null
    val cardBin: String?
        get() = cardBinBytes?.let { bsToString(it) }

    private var kernelId: Byte? = null

    /**
     * True only when outcomeResult is in approvedOutcomeResultList and cvm is in
     * acceptableCvmList; for example outcome 4 with cvm 4 gives true, but outcome 4 with cvm 1 or
     * a null outcome gives false.
     */
    val isOfflineApproved: Boolean
        get() {
            if (isApprovedByTheReader()) {
                val cvmAcceptable = isCvmAcceptable()
                Log.d("Transaction is offline approved: $cvmAcceptable")
                if (cvmAcceptable) {
                    return true
                }
            }
            return false
        }

    val isStatusOkay: Boolean
        get() = status == STATUS_OK

    /**
     * Entry point, which copies nothing itself and passes the raw bytes to parse, so it throws
     * whatever parse throws.
     */
    fun invoke(readerResponse: ReaderResponse) {
        val bytes = readerResponse.bytes
        parse(bytes)
    }

    /**
     * Payload order is MID, CID, 00 00, card status, then the ATR with a two-byte length only when
     * it is non-empty, then the KSN length and bytes; each length is written high byte first, so a
     * 10-byte KSN gives 00 0A.
     */
    private fun constructContactInitTransactionResponse(cardStatus: ByteArray, ksn: ByteArray, atr: ByteArray): ByteArray {
        val payload = ByteArrayOutputStream()
        payload.write(INIT_TRX_MID.toInt())
        payload.write(INIT_TRX_CID.toInt())
        payload.write(byteArrayOf(0x00, 0x00))                                  // status OK
        payload.write(cardStatus)
        if (atr.size != 0) {
            payload.write((atr.size shr 8).toByte().toInt())
            payload.write(atr.size.toByte().toInt())
            payload.write(atr)
        }
        payload.write((ksn.size shr 8).toByte().toInt())
        payload.write(ksn.size.toByte().toInt())
        if (ksn.size != 0) {
            payload.write(ksn)
        }
        // These two zero bytes end the payload where the contactless builder writes its kernel-ID
        // field.
        payload.write(0x00)
        payload.write(0x00)
        val payloadBytes = payload.toByteArray()
        return SecppUtils.assembleUnprotectedMessage(payloadBytes)
    }

    /**
     * Unlike the contact layout, a fixed 00 00 stands in for the ATR field, and the payload ends
     * with the kernel-ID field from writeKernelIdToPayload.
     */
    private fun constructContactlessInitTransactionResponse(cardStatus: ByteArray, ksn: ByteArray, kernelId: Byte?): ByteArray {
        val payload = ByteArrayOutputStream()
        payload.write(INIT_TRX_MID.toInt())
        payload.write(INIT_TRX_CID.toInt())
        payload.write(byteArrayOf(0x00, 0x00))                                  // status OK
        payload.write(cardStatus)
        payload.write(byteArrayOf(0x00, 0x00))
        payload.write((ksn.size shr 8).toByte().toInt())
        payload.write(ksn.size.toByte().toInt())
        if (ksn.size != 0) {
            payload.write(ksn)
        }
        writeKernelIdToPayload(kernelId, payload)
        val payloadBytes = payload.toByteArray()
        return SecppUtils.assembleUnprotectedMessage(payloadBytes)
    }

    /**
     * Error replies hold only MID, CID and the two status bytes, with no TLV data.
     */
    private fun constructGetTransactionDataForErrorStatus(errorStatus: ByteArray): ByteArray {
        val payload = ByteArrayOutputStream()
        payload.write(GET_TRX_DATA_MID.toInt())
        payload.write(GET_TRX_DATA_CID.toInt())
        payload.write(errorStatus)
        val payloadBytes = payload.toByteArray()
        return SecppUtils.assembleUnprotectedMessage(payloadBytes)
    }

    private fun constructInitTransactionResponseForErrorStatus(errorStatus: ByteArray): ByteArray {
        val payload = ByteArrayOutputStream()
        payload.write(INIT_TRX_MID.toInt())
        payload.write(INIT_TRX_CID.toInt())
        payload.write(errorStatus)
        val payloadBytes = payload.toByteArray()
        return SecppUtils.assembleUnprotectedMessage(payloadBytes)
    }

    @Throws(CardReaderParseErrorException::class)
    private fun handleCardStatuses(readerResponse: ByteArray, cardStatus: ByteArray?) {
        when {
            cardStatus.contentEquals(CONTACT_POWERED_ON_AVAILABLE) -> {
                handleResponseForContact(readerResponse)
            }
            cardStatus.contentEquals(CONTACTLESS) -> {
                handleResponseForContactless(readerResponse)
            }
            else -> {
                throw CardReaderParseErrorException("Unknown card status: ${bsToString(cardStatus)}")
            }
        }
    }

    /**
     * cardStatus is known to be non-null here, but a missing KSN or ATR makes the !! calls throw
     * NullPointerException rather than CardReaderParseErrorException; the byte at index 2 of the
     * raw reader response is copied into index 2 of the built message.
     */
    private fun handleResponseForContact(readerResponse: ByteArray) {
        val transactionId = readerResponse[2]
        initTrxResponse = constructContactInitTransactionResponse(cardStatus!!, ksn!!, chipAnswerToReset!!)
        if (initTrxResponse!!.size >= 2) {
            initTrxResponse!![2] = transactionId
        }
    }

    private fun handleResponseForContactless(readerResponse: ByteArray) {
        // check mandatory fields
        if (isAnyMandatoryFieldNull()) {
            throw CardReaderParseErrorException(
                "One or more mandatory fields missing in Launch Transaction response:\n" +
                        "(cardStatus = ${bsToString(cardStatus)}, ksn = ${bsToString(ksn)}, outcomeResult = $outcomeResult)", readerResponse)
        }
        // An online request with no CVM is rejected here, because the caller could not tell from
        // the reply which verification was chosen.
        if (outcomeResult != null && outcomeResult == LaunchTransactionResponse.OUTCOME_ONLINE_REQUEST && cvm == null) {
            throw CardReaderParseErrorException("CVM must be present when outcome is online request")
        }

        val transactionId = readerResponse[2]

        initTrxResponse = constructContactlessInitTransactionResponse(cardStatus!!, ksn!!, kernelId)
        if (initTrxResponse!!.size >= 2) {
            initTrxResponse!![2] = transactionId
        }
    }

    /**
     * cardStatus is not checked here because the caller only reaches this path after it matched
     * CONTACTLESS.
     */
    private fun isAnyMandatoryFieldNull(): Boolean {
        return ksn == null || outcomeResult == null
    }

    @Throws(CardReaderParseErrorException::class)
    private fun parse(readerResponse: ByteArray) {
        val payload = SecppUtils.parseUnprotectedMessage(readerResponse)

        Log.d("Transaction payload: ${bsToString(payload)}")

        // At least four bytes are needed (two for MID/CID, two for status), so a three-byte
        // payload throws before any status is stored.
        if (payload.size < MID_CID_LENGTH + STATUS_CODE_LENGTH) {
            throw CardReaderParseErrorException("Payload too small to contain MID/CID and status code: ${payload.size}", readerResponse)
        }
        if (payload[0] != LAUNCH_TRX_MID || payload[1] != LAUNCH_TRX_CID) {
            throw CardReaderParseErrorException(
                    String.format("Bad LaunchTransaction MID/CID: %02x/%02x", payload[0], payload[1]), readerResponse)
        }

        val statusWord = SecppUtils.uint16FromBytes(payload[2], payload[3])
        Log.d("Transaction status: reader Launch Transaction status = ${bsToString(SecppUtils.uint16ToByteArray(statusWord))}")
        status = statusWord

        var idx = 4
        // Only an OK reply carries the TLV length field; for an error status the TLV data starts
        // directly at index 4. The length is only checked for zero and is not passed on to the
        // parser.
        if (isStatusOkay) {
            Log.d("Transaction payload size: ${payload.size}")
            if (payload.size - idx < TLV_DATA_LENGTH_LENGTH) {
                throw CardReaderParseErrorException("No tlv data length in LaunchTransaction response", readerResponse)
            }
            val tlvLength = SecppUtils.uint16FromBytes(payload[idx], payload[idx + 1])
            if (tlvLength == 0u) {
                throw CardReaderParseErrorException("No tlv data in LaunchTransaction response", readerResponse)
            }
            idx += TLV_DATA_LENGTH_LENGTH
        }
        // Runs for both status outcomes, so an error reply may set getTrxDataResponse from a D1
        // tag before the else branch overwrites it.
        parseTlvData(payload, idx)

        if (isStatusOkay) {
            handleCardStatuses(readerResponse, cardStatus)
        } else {
            // The init reply repeats the reader's own status, while the get-data reply always
            // carries ERR_NOT_ALLOWED, whatever the status was.
            initTrxResponse = constructInitTransactionResponseForErrorStatus(SecppUtils.uint16ToByteArray(status))
            getTrxDataResponse = constructGetTransactionDataForErrorStatus(SecppUtils.uint16ToByteArray(ERR_NOT_ALLOWED))
        }
    }

    /**
     * contains returns false for a null outcomeResult, so a reply with no outcome is treated as
     * declined.
     */
    private fun isApprovedByTheReader(): Boolean {
        val approved = approvedOutcomeResultList.contains(outcomeResult)
        if (!approved) Log.w("Outcome result is declined by the reader: $outcomeResult")
        return approved
    }

    private fun isCvmAcceptable(): Boolean {
        val acceptable = acceptableCvmList.contains(cvm)
        if (!acceptable) Log.w("CVM is not acceptable, cvm: $cvm")
        return acceptable
    }

    @Throws(CardReaderParseErrorException::class)
    private fun parseTlvData(payload: ByteArray, index: Int) {
        // The D1 value is stored unchanged as the get-transaction-data reply, while F1 must be a
        // constructed object because its children are read.
        val tlvObjs = Parser.parse(payload, index)
        for (tlvObj in tlvObjs) {
            when (tlvObj.tagAsInteger) {
                TAG_PROTECTED_RESPONSE -> {
                    Log.d("protected response: " + bsToString(tlvObj.valueBytes))
                    getTrxDataResponse = tlvObj.valueBytes
                }
                TAG_TRX_DISPOSITION -> parseTrxDisposition(tlvObj as ConstructedObject)
                else -> Log.d("Skipping tag " + bsToString(tlvObj.tag))
            }
        }
    }

    /**
     * A repeated tag overwrites the earlier value, so the last ATR, card status or KSN in the
     * group wins.
     */
    private fun parseTrxDisposition(tlvObj: ConstructedObject) {
        val tlvObjs = tlvObj.valueVector
        for (i in tlvObjs.indices) {
            val tlvObj = tlvObjs[i]
            when (tlvObj.tagAsInteger) {
                TAG_ATR -> chipAnswerToReset = tlvObj.valueBytes
                TAG_CARD_STATUS -> cardStatus = tlvObj.valueBytes
                TAG_KSN -> ksn = tlvObj.valueBytes
                TAG_OUTCOME_SUMMARY -> parseOutcomeSummary(tlvObj as ConstructedObject)
                else -> Log.d("Skipping tag in trx disposition " + bsToString(tlvObj.tag))
            }
        }
    }

    /**
     * Only the first value byte of the outcome, CVM and kernel ID is kept; both scheme tags write
     * one field, so whichever comes later in the group wins.
     */
    private fun parseOutcomeSummary(tlvObj: ConstructedObject) {
        val tlvObjs = tlvObj.valueVector
        for (i in tlvObjs.indices) {
            val tlvObj = tlvObjs[i]
            when (tlvObj.tagAsInteger) {
                TAG_BIN -> cardBinBytes = tlvObj.valueBytes
                TAG_OUTCOME_RESULT -> outcomeResult = tlvObj.valueBytes!![0]
                TAG_CVM -> cvm = tlvObj.valueBytes!![0]
                TAG_CARD_SCHEME_B, TAG_CARD_SCHEME_A -> cardSchemeBytes = tlvObj.valueBytes
                TAG_TRUNCATED_PAN -> cardLast4digitsBytes = tlvObj.valueBytes
                TAG_CLESS_KERNEL_ID -> kernelId = tlvObj.valueBytes!![0]
                else -> Log.d("Skipping tag in outcome summary " + bsToString(tlvObj.tag))
            }
        }
    }

    /**
     * A null kernel ID writes a zero length (00 00); otherwise objectLength is written as high
     * then low byte, because write(Int) keeps only the low eight bits, followed by the serialized
     * DF810C object.
     */
    @Throws(IOException::class)
    private fun writeKernelIdToPayload(kernelId: Byte?, payload: ByteArrayOutputStream) {
        if (kernelId == null) {
            payload.write(byteArrayOf(0x00, 0x00))
        } else {
            val obj = PrimitiveObject(TAG_CLESS_KERNEL_ID, byteArrayOf(kernelId))
            val length = obj.objectLength
            payload.write(length shr 8)
            payload.write(length)
            payload.write(obj.serialize())
        }
    }
}
