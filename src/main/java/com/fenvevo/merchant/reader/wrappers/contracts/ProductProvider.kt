package com.fenvevo.merchant.reader.wrappers.contracts

import com.fenvevo.checkout.core.models.TransactionInfo

/** The products of the sale the host app hands to the SDK's transaction info. */
interface ProductProvider {
    val products: List<TransactionInfo.Product>
}
