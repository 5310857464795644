package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.CardReaderCheckoutContract
import javax.inject.Inject

class SdkCardReaderCheckoutContract @Inject constructor() : CardReaderCheckoutContract
