package com.fenvevo.identity.auth.implementation.sso.data.storage;

import net.openid.appauth.AuthState;

/** Where the session's AuthState and the impersonation flag are kept. */
public interface AuthStorage {
    AuthState getAuthState();

    void setAuthState(AuthState state);

    boolean isImpersonationActive();

    void setImpersonationStatus(boolean active);
}
