package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.TxFailedContract
import javax.inject.Inject

class SdkTxFailedContract @Inject constructor() : TxFailedContract
