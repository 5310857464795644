package com.fenvevo.merchant.reader.api;

/**
 * One login request: the affiliate key the app signs in with and, optionally, an access token
 * that {@link SumUpAPIHelper#createLoginIntent} logs in with instead of the login screen.
 */
public final class SumUpLogin {
    private final String affiliateKey;
    private final String accessToken;

    private SumUpLogin(String affiliateKey, String accessToken) {
        this.affiliateKey = affiliateKey;
        this.accessToken = accessToken;
    }

    public static SumUpLogin create(String affiliateKey) {
        return new SumUpLogin(affiliateKey, null);
    }

    public String getAffiliateKey() { return affiliateKey; }
    public String getAccessToken() { return accessToken; }
}
