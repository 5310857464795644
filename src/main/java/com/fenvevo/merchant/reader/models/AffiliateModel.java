package com.fenvevo.merchant.reader.models;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the app that uses the SDK handed over: its affiliate key and, for the current call, the
 * API information (access token, app id, foreign transaction id, additional info). In memory for
 * the life of the process; {@link #reset()} forgets it at logout.
 */
@Singleton
public class AffiliateModel {
    private String affiliateKey;
    private ApiInformation apiInformation = new ApiInformation();

    @Inject
    public AffiliateModel() {
    }

    public String getAffiliateKey() { return affiliateKey; }
    public void setAffiliateKey(String affiliateKey) { this.affiliateKey = affiliateKey; }

    public ApiInformation APIInformation() { return apiInformation; }

    public void reset() {
        affiliateKey = null;
        apiInformation = new ApiInformation();
    }

    /** The call's details; populated once the calling app's id is known. */
    public static class ApiInformation {
        private String accessToken;
        private String appId;
        private String foreignTransactionId;
        private Map<String, String> additionalInfo;

        public String getAccessToken() { return accessToken; }
        public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
        public String getAppId() { return appId; }
        public void setAppId(String appId) { this.appId = appId; }
        public String getForeignTransactionId() { return foreignTransactionId; }
        public void setForeignTransactionId(String id) { this.foreignTransactionId = id; }
        public Map<String, String> getAdditionalInfo() { return additionalInfo; }
        public void setAdditionalInfo(Map<String, String> info) { this.additionalInfo = info; }

        public boolean isApiInformationPopulated() { return appId != null; }
    }
}
