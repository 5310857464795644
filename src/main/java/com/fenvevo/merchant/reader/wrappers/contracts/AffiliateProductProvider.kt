package com.fenvevo.merchant.reader.wrappers.contracts

import javax.inject.Inject

/** The products of an affiliate (SDK) checkout; the checkout carries none. */
class AffiliateProductProvider @Inject constructor() : ProductProvider
