package com.fenvevo.appsflyer.api

/** AppsFlyer attribution (outside service); the SDK binds its no-op [AppsFlyerRemoteConfigStub]. */
interface AppsFlyerRemoteConfig
