package com.fenvevo.appsflyer.api

/** No-op [AppsFlyerConversionAttributes] for hosts without AppsFlyer. */
class AppsFlyerConversionAttributesStub : AppsFlyerConversionAttributes
