package com.fenvevo.merchant.reader.usecase

/** Whether a payment was started from the phone (tap to pay); callers read no members yet. */
interface MobileInitiatedPaymentStatusRepository
