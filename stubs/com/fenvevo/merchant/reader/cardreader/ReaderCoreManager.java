// Stand-in for the SDK's card-reader core manager: card readers are devices that are not rebuilt, so no
// reader is ever connected (getDevice() is null) and reset has nothing to drop. It keeps the tip-on-reader
// choice a checkout passes, as the payment page reads it. Java, as its callers use both `device` and getDevice().
package com.fenvevo.merchant.reader.cardreader;

import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ReaderCoreManager {
    public boolean tipOnCardReader;

    @Inject
    public ReaderCoreManager() {
    }

    public PinPlusReaderDevice getDevice() {
        return null;
    }

    public void setTipOnCardReaderForSDK(boolean enabled) {
        tipOnCardReader = enabled;
    }

    public void reset() {
    }
}
