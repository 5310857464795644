package com.fenvevo.reader.sdk.contracts.base.common

import com.fenvevo.base.common.config.FirebaseAppCheckContract
import javax.inject.Inject

class SdkFirebaseAppCheckContract @Inject constructor() : FirebaseAppCheckContract
