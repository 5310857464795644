package com.fenvevo.merchant.reader.wrappers.contracts

/** The products of the sale the host app hands to the SDK's transaction info. */
interface ProductProvider
