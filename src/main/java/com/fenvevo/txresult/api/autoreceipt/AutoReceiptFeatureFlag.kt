package com.fenvevo.txresult.api.autoreceipt

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import javax.inject.Inject

/** Whether automatic receipts are offered; the receipt screen that asks it is not in the build yet. */
class AutoReceiptFeatureFlag @Inject constructor(
    remoteConfig: RemoteConfig,
    userDetailsProvider: UserDetailsProvider,
)
