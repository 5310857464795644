package com.fenvevo.merchant.reader.helpers

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag

import javax.inject.Inject

/** The remote flag of the payouts options; nothing reads it yet. */
class PayoutsOptionsFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfigFlag,
)
