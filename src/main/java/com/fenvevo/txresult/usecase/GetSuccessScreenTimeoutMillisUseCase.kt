/*
 * Chooses how long the success screen stays up, in milliseconds. A cached remote config value wins
 * when it is present and nonzero. Otherwise a value based on the app or device type is used, and
 * each fallback is logged.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.config.ConfigProvider
import javax.inject.Inject

@Suppress("MagicNumber")
class GetSuccessScreenTimeoutMillisUseCase @Inject constructor(
    private val configProvider: ConfigProvider,
    private val remoteConfig: RemoteConfig,
) {
    operator fun invoke(): Long {
        val remoteConfigTimeoutMillis = remoteConfig.cachedLongForIdentifier(
            "transaction_result_screens_v2_timeout_millis",
        )
        // A remote value of 0 falls back to the hardcoded timeout
        return if (remoteConfigTimeoutMillis != null && remoteConfigTimeoutMillis == 0L) {
            val hardcodedTimeout = getHardcodedTimeoutMillis()
            Log.d("Remote config success screen timeout millis is 0, using default: $hardcodedTimeout")
            hardcodedTimeout
        } else {
            // A null value, meaning nothing is cached, also falls back, while any nonzero remote
            // value, including a negative one, is returned unchanged.
            remoteConfigTimeoutMillis ?: getHardcodedTimeoutMillis().also {
                Log.d("Using default success screen timeout millis: $it")
            }
        }
    }

    /**
     * The first match wins, so a register app on a tablet gets the register value; only terminal
     * apps differ, at 60,000 ms against 10,000 ms.
     */
    private fun getHardcodedTimeoutMillis(): Long = when {
        configProvider.isRegisterApp -> REGISTER_TIMEOUT_MILLIS
        configProvider.isTablet -> TABLET_TIMEOUT_MILLIS
        configProvider.isTerminalApp -> TERMINAL_TIMEOUT_MILLIS
        else -> DEFAULT_TIMEOUT_MILLIS
    }

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 10_000L
        const val REGISTER_TIMEOUT_MILLIS = 10_000L
        const val TABLET_TIMEOUT_MILLIS = 10_000L
        const val TERMINAL_TIMEOUT_MILLIS = 60_000L
    }
}
