package com.fenvevo.merchant.reader.models;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader configuration the SDK keeps for the process, in memory. Offline payments, reader payments and
 * the reader setting stay off, and the support phone number unknown, until a configuration sets them.
 */
@Singleton
public class ReaderConfigurationModel {
    private final FeatureSetting mOfflinePaymentFeatureSetting = new FeatureSetting();
    private final FeatureSetting mReaderPaymentFeatureSetting = new FeatureSetting();
    private boolean mReaderSettingAllowed;
    private String mSupportPhoneNumber;

    @Inject
    public ReaderConfigurationModel() {
    }

    public FeatureSetting getOfflinePaymentFeatureSetting() {
        return mOfflinePaymentFeatureSetting;
    }

    public FeatureSetting getReaderPaymentFeatureSetting() {
        return mReaderPaymentFeatureSetting;
    }

    public boolean isReaderSettingAllowed() {
        return mReaderSettingAllowed;
    }

    public String getSupportPhoneNumber() {
        return mSupportPhoneNumber;
    }

    public static class FeatureSetting {
        private boolean mEnabled;

        public boolean isEnabled() {
            return mEnabled;
        }
    }
}
