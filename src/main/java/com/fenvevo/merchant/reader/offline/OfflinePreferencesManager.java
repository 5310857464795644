/*
 * Keeps three offline values in the injected local data store, each under a fixed key with a false
 * or null default. Each getter and setter maps directly onto the store's boolean or string call,
 * so persistence and threading are whatever that store provides.
 */
package com.fenvevo.merchant.reader.offline;

import androidx.annotation.Nullable;
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract;
import javax.inject.Inject;

/** The offline module's own flags: database state, the session's merchant and the offline terminal. */
public class OfflinePreferencesManager {
    /**
     * Renaming any of these keys makes values already stored read as their defaults.
     */
    private static final String DATABASE_INITIALIZED = "offline_database_initialized";
    private static final String ACTIVE_OFFLINE_MERCHANT_ID = "offline_active_merchant_id";
    private static final String OFFLINE_TERMINAL_SERIAL_NUMBER = "offline_terminal_serial_number";

    private final OfflineLocalDataStoreContract localDataStore;

    @Inject
    public OfflinePreferencesManager(OfflineLocalDataStoreContract localDataStore) {
        this.localDataStore = localDataStore;
    }

    public boolean isOfflineDatabaseInitialized() {
        // False until setOfflineDatabaseInitialized(true) has been stored, as on a fresh install.
        return localDataStore.getBoolean(DATABASE_INITIALIZED, false);
    }

    public void setOfflineDatabaseInitialized(boolean initialized) {
        localDataStore.putBoolean(DATABASE_INITIALIZED, initialized);
    }

    @Nullable
    public String getActiveOfflineMerchantId() {
        // Null when no merchant id has been stored.
        return localDataStore.getString(ACTIVE_OFFLINE_MERCHANT_ID, null);
    }

    public void setActiveOfflineMerchantId(@Nullable String merchantId) {
        localDataStore.putString(ACTIVE_OFFLINE_MERCHANT_ID, merchantId);
    }

    @Nullable
    public String getOfflineTerminalSerialNumber() {
        return localDataStore.getString(OFFLINE_TERMINAL_SERIAL_NUMBER, null);
    }

    public void setOfflineTerminalSerialNumber(@Nullable String serialNumber) {
        localDataStore.putString(OFFLINE_TERMINAL_SERIAL_NUMBER, serialNumber);
    }
}
