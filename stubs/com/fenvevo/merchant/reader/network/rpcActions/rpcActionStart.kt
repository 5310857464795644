// Stand-in for the JSON-RPC action that starts a card transaction on SumUp's payment server (not rebuilt):
// it carries the order's amount and currency, and the checkout data or reader battery level it is given.
package com.fenvevo.merchant.reader.network.rpcActions

import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.reader.core.model.CardReaderDeviceInfo
import com.fenvevo.reader.core.model.ReaderResponse
import org.json.JSONObject

class rpcActionStart private constructor(orderModel: OrderModel, extra: Pair<String, Any?>) : StandInRpcAction(
    "payment",
    "start",
    mapOf(
        "amount" to orderModel.totals.totalAmount().toPlainString(),
        "currency" to orderModel.currency,
        extra,
    ),
) {
    constructor(readerResponse: ReaderResponse?, deviceInfo: CardReaderDeviceInfo, orderModel: OrderModel) :
        this(orderModel, "battery_level" to deviceInfo.batteryLevel)

    constructor(checkoutData: JSONObject?, readerResponse: ReaderResponse?, orderModel: OrderModel) :
        this(orderModel, "checkout_data" to checkoutData)

    constructor(responses: List<ReaderResponse>, deviceInfo: CardReaderDeviceInfo, orderModel: OrderModel) :
        this(orderModel, "battery_level" to deviceInfo.batteryLevel)
}
