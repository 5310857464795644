package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.ReceiptContract
import javax.inject.Inject

class SdkReceiptContract @Inject constructor() : ReceiptContract
