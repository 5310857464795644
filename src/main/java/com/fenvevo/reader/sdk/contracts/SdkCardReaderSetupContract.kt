package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.CardReaderSetupContract
import javax.inject.Inject

class SdkCardReaderSetupContract @Inject constructor() : CardReaderSetupContract
