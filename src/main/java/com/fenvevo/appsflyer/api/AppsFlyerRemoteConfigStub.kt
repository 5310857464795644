package com.fenvevo.appsflyer.api

/** No-op [AppsFlyerRemoteConfig] for hosts without AppsFlyer. */
class AppsFlyerRemoteConfigStub : AppsFlyerRemoteConfig
