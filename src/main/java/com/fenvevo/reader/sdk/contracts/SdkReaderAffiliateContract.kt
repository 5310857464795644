package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.ReaderAffiliateContract
import javax.inject.Inject

class SdkReaderAffiliateContract @Inject constructor() : ReaderAffiliateContract
