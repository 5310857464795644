package com.fenvevo.merchant.reader.identitylib.models;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.network.serverdriven.cube.json.JsonHelperFactory;
import com.fenvevo.base.network.serverdriven.cube.json.JsonParsingException;
import com.fenvevo.identity.login.models.IdentityModel;
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.network.rpcEvents.rpcEventLogin;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @deprecated
 *         This class is used to get and keep up to date the legacy token and user. It will be
 *         removed and all of its usages will be replaced when cube is completely moved over
 *         Identity
 */
@Deprecated
@Singleton
public class LegacyIdentityModel {

    private final IdentityModel mIdentityModel;
    private final IdentityPreferencesManager mIdentityPreferencesManager;

    @Inject
    public LegacyIdentityModel(final IdentityModel identityModel, final IdentityPreferencesManager preferencesManager) {
        mIdentityModel = identityModel;
        mIdentityPreferencesManager = preferencesManager;
    }

    /**
     * Processes login event from cube to update identity
     */
    @Deprecated
    public void processLoginEvent(final rpcEventLogin event) {
        Log.v("processLoginEvent() called with: "
                + "event = [" + event + "]");

        try {
            // Parsing happens before any setter, so a malformed result leaves both token and
            // business unchanged.
            final IdentityModel identityModel = JsonHelperFactory.getParser().parse(event.getResultObject(), IdentityModel.class);
            mIdentityModel.setAccessToken(identityModel.getAccessToken());
            // The same token is kept in memory and saved as the legacy token, so both hold one
            // value after each login.
            mIdentityPreferencesManager.setLegacyToken(identityModel.getAccessToken());
            mIdentityModel.setBusiness(identityModel.getBusiness());
        } catch (final JsonParsingException e) {
            // A parse failure is only printed; callers get no signal that the login event was
            // ignored.
            e.printStackTrace();
        }
    }
}
