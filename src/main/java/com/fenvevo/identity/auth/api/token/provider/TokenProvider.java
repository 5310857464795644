package com.fenvevo.identity.auth.api.token.provider;

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError;

/** Hands out the merchant's access token, through a callback. */
public interface TokenProvider {

    void getToken(TokenCallback callback);

    /** Gets the token, or the error (which may be null when none is known). */
    interface TokenCallback {
        void onSuccess(String accessToken);

        void onError(TokenError tokenError);
    }
}
