package com.fenvevo.merchant.reader.helpers

import com.google.gson.Gson
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.featureflag.local.FeatureUtils
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider

import javax.inject.Inject

/** The reader accessibility feature flag (remote config, local features, user); nothing reads it yet. */
class ReaderAccessibilityFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val featureUtils: FeatureUtils,
    private val gson: Gson,
    private val userDetailsProvider: UserDetailsProvider,
)
