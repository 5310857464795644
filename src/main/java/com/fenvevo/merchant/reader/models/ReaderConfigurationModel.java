package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader configuration the SDK keeps for the process, in memory. Offline payments stay off until a
 * configuration turns them on.
 */
@Singleton
public class ReaderConfigurationModel {
    private final FeatureSetting mOfflinePaymentFeatureSetting = new FeatureSetting();

    @Inject
    public ReaderConfigurationModel() {
    }

    public FeatureSetting getOfflinePaymentFeatureSetting() {
        return mOfflinePaymentFeatureSetting;
    }

    public static class FeatureSetting {
        private boolean mEnabled;

        public boolean isEnabled() {
            return mEnabled;
        }
    }
}
