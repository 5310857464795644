package com.fenvevo.appsflyer.api

/** No-op [AppsFlyerCampaignManager] for hosts without AppsFlyer. */
class AppsFlyerCampaignManagerStub : AppsFlyerCampaignManager
