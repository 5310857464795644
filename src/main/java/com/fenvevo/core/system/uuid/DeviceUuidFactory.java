package com.fenvevo.core.system.uuid;

import android.content.Context;
import android.provider.Settings;

import com.fenvevo.android.logging.Log;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Generates a {@link UUID} unique to the app-device pair. This factory keeps track of the UUID, or creates a new one
 * using the Android ID as seed, using random as fallback if Android ID does not exist.<br>
 */
@Singleton
public class DeviceUuidFactory {
    /**
     * Shared by every instance; written only inside the class lock in the constructor and read by
     * getDeviceUuid without locking.
     */
    protected static UUID sUuid;

    @Inject
    public DeviceUuidFactory(Context context, DeviceUuidStorage deviceUuidStorage) {
        // We need an identifier only once. No matter how many instances of this Class exist,
        // it should always give out the same id

        synchronized (DeviceUuidFactory.class) {
            // Only the first construction does storage work; later instances reuse the value
            // already held in sUuid.
            if (sUuid == null) {
                String spUUID = null;
                try {
                    // Blocks the constructing thread until the IO read finishes. If interrupted,
                    // spUUID stays null, so a new UUID is generated and saved over the stored one.
                    spUUID = BuildersKt.runBlocking(Dispatchers.getIO(),(scope, continuation) -> deviceUuidStorage.readDeviceUuid(continuation) );
                } catch (InterruptedException e) {
                    Log.e("Interrupted while reading device UUID", e);
                }

                // We need an identifier only once, then we do save it to storage
                if (spUUID != null) {
                    Log.d("Using Device UUID previously computed.");
                    // A stored string that is not in UUID form makes fromString throw
                    // IllegalArgumentException, which is not caught here.
                    sUuid = UUID.fromString(spUUID);
                } else {
                    Log.d("Device UUID previously null, generating a new one...");

                    // Assigned first so sUuid is set even when the Android ID is null, equals the
                    // excluded value or fails to convert.
                    sUuid = UUID.randomUUID();

                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    // Use the Android ID as unique ID, unless it is the known value shared by many devices
                    if (androidId != null) {
                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes is name-based, so the same Android ID always
                                // yields the same UUID, even after storage is cleared.
                                sUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            }
                        } catch (Exception e) {
                            // Fall back to random UUID that was generated before
                            Log.e("Exception while generating device UUID, will use random UUID", e);
                        }
                    }

                    // Write the value out to storage. Store only a string, so we don't
                    // have to perform object serialization
                    try {
                        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) -> deviceUuidStorage.saveDeviceUuid(sUuid.toString(), continuation) );
                    } catch (InterruptedException e) {
                        Log.e("Interrupted while saving device UUID", e);
                    }
                }
            }
        }
    }

    /**
     * Same value for every instance; valid once any constructor has completed.
     */
    public UUID getDeviceUuid() {
        return sUuid;
    }
}
