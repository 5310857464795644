// Stand-ins for the JSON-RPC actions of a card transaction's EMV steps on SumUp's payment server (not rebuilt):
// each names its step and carries the transaction id and the plain values it is given.
package com.fenvevo.merchant.reader.network.rpcActions.emv

import com.fenvevo.merchant.reader.network.rpcActions.StandInRpcAction
import com.fenvevo.reader.core.model.CardReaderDeviceInfo
import com.fenvevo.reader.core.model.ReaderResponse
import org.json.JSONObject

class rpcActionAppSelection(transactionId: String?, readerParams: JSONObject?) :
    StandInRpcAction("payment", "appSelection", mapOf("transaction_id" to transactionId, "reader_params" to readerParams))

class rpcActionCancelPayment(
    transactionId: String?,
    reason: String?,
    responses: List<ReaderResponse>?,
    deviceInfo: CardReaderDeviceInfo?,
) : StandInRpcAction("payment", "cancelPayment", mapOf("transaction_id" to transactionId, "reason" to reason))

class rpcActionReaderResponses private constructor(params: Map<String, Any?>) :
    StandInRpcAction("payment", "readerResponses", params) {
    constructor(transactionId: String?, responses: List<ReaderResponse>, deviceInfo: CardReaderDeviceInfo?) :
        this(mapOf("transaction_id" to transactionId))

    constructor(transactionId: String?, result: JSONObject) :
        this(mapOf("transaction_id" to transactionId, "processing_result" to result))
}

class rpcActionSendSignature(transactionId: String?, signature: JSONObject, deviceInfo: CardReaderDeviceInfo?) :
    StandInRpcAction("payment", "sendSignature", mapOf("transaction_id" to transactionId, "signature" to signature))
