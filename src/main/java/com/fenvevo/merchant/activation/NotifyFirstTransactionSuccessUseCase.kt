package com.fenvevo.merchant.activation

/** Tells the merchant-activation flow that the first transaction succeeded; the SDK binds a no-op. */
interface NotifyFirstTransactionSuccessUseCase
