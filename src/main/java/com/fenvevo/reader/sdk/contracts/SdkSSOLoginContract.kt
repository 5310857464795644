package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.SSOLoginContract
import javax.inject.Inject

class SdkSSOLoginContract @Inject constructor() : SSOLoginContract
