package com.fenvevo.identity.login.register

import android.content.Context
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.system.config.ConfigProvider
import com.google.gson.Gson
import javax.inject.Inject

/** The sign-up flow's remote settings; nothing reads one yet. */
class RegisterRemoteConfig @Inject constructor(
    context: Context,
    configProvider: ConfigProvider,
    remoteConfig: RemoteConfig,
    gson: Gson,
)
