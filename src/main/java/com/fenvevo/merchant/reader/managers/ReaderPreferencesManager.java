/*
 * Wraps one private SharedPreferences file, opened once from the application context. Each getter
 * reads a single key with a default, and each setter writes through edit().apply(), which updates
 * memory at once and writes to disk asynchronously. Keys that were never written read as null, 0
 * or false. Only the crypto header, origin firmware version, activation code and firmware update
 * flag have setters here, and the other keys are only read.
 */
package com.fenvevo.merchant.reader.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.fenvevo.merchant.reader.models.Reader;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/** What the reader module keeps of the paired card reader between runs, in its own SharedPreferences. */
@Singleton
public class ReaderPreferencesManager {
    /**
     * The file name: changing it leaves every value stored so far behind in the old file.
     */
    private static final String PREFS = "reader_preferences";
    /**
     * Each key string is where its value is stored, so renaming one makes earlier saves read back
     * as the default.
     */
    private static final String CONNECTION_TYPE = "connection_type";
    private static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String FIRMWARE_UPLOAD_DURATION = "firmware_upload_duration";
    private static final String CRYPTO_HEADER = "crypto_header";
    private static final String BATTERY_PERCENTAGE = "reader_battery_percentage";
    private static final String MAIN_SOFTWARE_VERSION = "reader_main_software_version";
    private static final String READER_TYPE = "reader_type";
    private static final String PIN_PLUS_CSR = "reader_pin_plus_csr";
    private static final String PIN_PLUS_WUBLE = "reader_pin_plus_wuble";
    private static final String ORIGIN_FIRMWARE_VERSION = "reader_origin_firmware_version";
    private static final String ACTIVATION_CODE = "activation_code";
    private static final String FIRMWARE_UPDATE_SUCCESSFUL = "firmware_update_successful";

    private final SharedPreferences prefs;

    @Inject
    public ReaderPreferencesManager(@ApplicationContext Context context) {
        // MODE_PRIVATE limits the file to this app, and the Singleton scope keeps a single
        // instance sharing it.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Nullable
    public String getConnectionType() { return prefs.getString(CONNECTION_TYPE, null); }

    @Nullable
    public String getDeviceSerialNumber() { return prefs.getString(DEVICE_SERIAL_NUMBER, null); }

    /** Seconds the last firmware upload took. */
    public int getFirmwareUploadDuration() { return prefs.getInt(FIRMWARE_UPLOAD_DURATION, 0); }

    /**
     * Null until setCryptoHeader stores a value.
     */
    @Nullable
    public String getSavedCryptoHeader() { return prefs.getString(CRYPTO_HEADER, null); }

    /**
     * Passing null removes the key, so the getter falls back to null.
     */
    public void setCryptoHeader(@Nullable String cryptoHeader) { prefs.edit().putString(CRYPTO_HEADER, cryptoHeader).apply(); }

    /**
     * Returns 0 both when nothing was stored and when 0 was saved, and the two cannot be told
     * apart.
     */
    public int getSavedReaderBatteryPercentage() { return prefs.getInt(BATTERY_PERCENTAGE, 0); }

    @Nullable
    public String getSavedReaderMainSoftwareVersion() { return prefs.getString(MAIN_SOFTWARE_VERSION, null); }

    @Nullable
    public Reader.Type getSavedReaderType() {
        // For example, a stored "SOLO" gives Reader.Type.SOLO.
        String type = prefs.getString(READER_TYPE, null);
        // valueOf throws IllegalArgumentException when the stored name matches no Reader.Type
        // constant.
        return type == null ? null : Reader.Type.valueOf(type);
    }

    public boolean isSavedReaderPinPlusCSR() { return prefs.getBoolean(PIN_PLUS_CSR, false); }

    public boolean isSavedReaderPinPlusWuble() { return prefs.getBoolean(PIN_PLUS_WUBLE, false); }

    @Nullable
    public String getReaderOriginFirmwareVersion() { return prefs.getString(ORIGIN_FIRMWARE_VERSION, null); }

    /**
     * Null clears the stored version.
     */
    public void setReaderOriginFirmwareVersion(@Nullable String version) { prefs.edit().putString(ORIGIN_FIRMWARE_VERSION, version).apply(); }

    public void setActivationCode(@Nullable String code) { prefs.edit().putString(ACTIVATION_CODE, code).apply(); }

    /**
     * No getter in this class reads this flag back.
     */
    public void setIsFirmwareUpdateSuccessful(boolean successful) { prefs.edit().putBoolean(FIRMWARE_UPDATE_SUCCESSFUL, successful).apply(); }
}
