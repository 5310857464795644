package com.fenvevo.reader.sdk.contracts.base.network

import com.fenvevo.base.network.LoggingInterceptorContract
import javax.inject.Inject

class SdkLoggingInterceptorContract @Inject constructor() : LoggingInterceptorContract
