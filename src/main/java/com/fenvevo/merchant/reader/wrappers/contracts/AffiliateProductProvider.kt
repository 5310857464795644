package com.fenvevo.merchant.reader.wrappers.contracts

import com.fenvevo.checkout.core.models.TransactionInfo
import javax.inject.Inject

/** The products of an affiliate (SDK) checkout; the checkout carries none. */
class AffiliateProductProvider @Inject constructor() : ProductProvider {
    override val products: List<TransactionInfo.Product> = emptyList()
}
