package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.TxSuccessContract
import javax.inject.Inject

class SdkTxSuccessContract @Inject constructor() : TxSuccessContract
