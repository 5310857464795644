package com.fenvevo.appsflyer.api

/** No-op [AppsFlyer] for hosts without AppsFlyer. */
class AppsFlyerStub : AppsFlyer
