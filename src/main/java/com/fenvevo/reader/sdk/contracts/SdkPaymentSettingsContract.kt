package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.PaymentSettingsContract
import javax.inject.Inject

class SdkPaymentSettingsContract @Inject constructor() : PaymentSettingsContract
