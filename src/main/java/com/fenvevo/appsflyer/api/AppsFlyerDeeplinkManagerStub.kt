package com.fenvevo.appsflyer.api

/** No-op [AppsFlyerDeeplinkManager] for hosts without AppsFlyer. */
class AppsFlyerDeeplinkManagerStub : AppsFlyerDeeplinkManager
