/*
 * Groups small Android helpers for the reader screens: turning a Bundle into a map, finding an
 * attached USB device by fixed vendor and product IDs, and opening the phone dialer with the
 * support number. The dialer helper reads that number from the injected ReaderConfigurationModel;
 * the other two methods use no instance state.
 */
package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class ReaderOSUtils {

    private static final int SOLO_VENDOR_ID = 13403;
    private static final int SOLO_PRODUCT_ID = 2;

    private final ReaderConfigurationModel mReaderConfigurationModel;

    @Inject
    public ReaderOSUtils(ReaderConfigurationModel readerConfigurationModel) {
        this.mReaderConfigurationModel = readerConfigurationModel;
    }

    /**
     * A null bundle gives an empty map, never null. Each key is read with Bundle.get, so a nested
     * Bundle stays a Bundle value and is not flattened.
     */
    public Map<String, Object> convertBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    /**
     * Checks every attached device against vendor 13403 and product 2 and logs the result for each
     * device. Because the loop does not stop at a match, it returns the last matching device in
     * the map's iteration order, or null when none matches or the list is empty.
     */
    public UsbDevice retrieveConnectedUsbDevice(Context context) {
        UsbDevice reader = null;

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        for (Map.Entry<String, UsbDevice> kv : usbDevices.entrySet()) {
            boolean solo = kv.getValue().getVendorId() == SOLO_VENDOR_ID && kv.getValue().getProductId() == SOLO_PRODUCT_ID;
            Log.d("retrieveConnectedUsbDevice() - Solo is retrieved: " + solo);
            if (solo) {
                reader = kv.getValue();
            }
        }
        return reader;
    }

    /**
     * ACTION_DIAL opens the dialer with the number already filled in but does not place the call.
     * The number is put after "tel:" exactly as the model returns it.
     */
    public void startIntentDialSupportAction(Activity activity){
        String phoneNumber = mReaderConfigurationModel.getSupportPhoneNumber();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }
}
