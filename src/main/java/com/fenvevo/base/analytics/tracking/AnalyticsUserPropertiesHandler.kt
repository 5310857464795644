/*
 * Sets the analytics user ID and per-user profile properties from the current user details. It
 * also attaches the app flavor as a super property and removes two identifying properties once the
 * login token has been cleared. The dependencies are wrapped in Dagger `Lazy`, so the analytics,
 * user-details and config objects are only resolved on first use inside a call, not at injection.
 */
package com.fenvevo.base.analytics.tracking

import androidx.core.os.bundleOf
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.logout.OnLogoutCallback
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.system.config.ProductFlavor
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import dagger.Lazy
import javax.inject.Inject

/**
 * Handler responsible for tracking user properties and other profile data for Analytics purposes
 */
class AnalyticsUserPropertiesHandler @Inject constructor(
    private val analytics: Lazy<Analytics>,
    private val userDetailsProvider: Lazy<UserDetailsProvider>,
    private val configProvider: Lazy<ConfigProvider>,
) : UserPropertiesHandler, OnLogoutCallback {

    /**
     * Register all user properties on the user profile
     */
    override fun trackUserProperties() {
        Log.d("Tracking user properties")
        analytics.get().apply {
            // The merchant code is used twice: as the analytics user ID and as the `merchant_code`
            // property.
            setUserID(userDetailsProvider.get().merchantCode)
            setUserProperty(
                USER_PROPERTY_MERCHANT_CODE,
                userDetailsProvider.get().merchantCode,
            )
            setUserProperty(
                USER_PROPERTY_COUNTRY_CODE,
                userDetailsProvider.get().businessCountryCode,
            )
            setUserProperty(
                USER_PROPERTY_CURRENCY_CODE,
                userDetailsProvider.get().currencyCode,
            )
            setUserProperty(
                USER_PROPERTY_MCC,
                userDetailsProvider.get().businessCategoryCode,
            )
            setUserProperty(
                USER_PROPERTY_SUMUP_USER_ID,
                userDetailsProvider.get().userId,
            )
        }
    }

    /**
     * Registers the app flavor as a super property
     */
    override fun setSuperProperties() {
        // Because this `when` is an expression with no `else`, it must cover every
        // `ProductFlavor`; a new flavor won't compile until it is mapped here. For example, the
        // Adyen flavor sends `app` = `sumup_go`.
        val origin = when (configProvider.get().productFlavor) {
            ProductFlavor.SuperApp -> "superapp"
            ProductFlavor.Register -> "register"
            ProductFlavor.Terminal -> "sumup_terminal"
            ProductFlavor.Adyen -> "sumup_go"
        }
        val properties = bundleOf(PROPERTY_APP to origin)
        Log.d("Setting super properties $properties")
        analytics.get().setSuperProperties(properties)
    }

    /**
     * Only the merchant code and user ID properties are nulled here. Country, currency and MCC
     * properties, and the ID passed to `setUserID`, are left untouched.
     */
    override suspend fun onAfterTokenCleared() {
        Log.d("Resetting user properties")
        analytics.get().apply {
            setUserProperty(USER_PROPERTY_MERCHANT_CODE, null)
            setUserProperty(USER_PROPERTY_SUMUP_USER_ID, null)
        }
    }

    /**
     * Nothing has to happen before the token is cleared.
     */
    override suspend fun onBeforeTokenCleared() = Unit

    companion object {
        private const val PROPERTY_APP = "app"

        /**
         * These keys are public so other code can read or write the same user properties by name.
         */
        const val USER_PROPERTY_MERCHANT_CODE = "merchant_code"
        const val USER_PROPERTY_COUNTRY_CODE = "country_code"
        const val USER_PROPERTY_PRODUCTS_COUNT = "products_count"
        const val USER_PROPERTY_CURRENCY_CODE = "currency_code"
        const val USER_PROPERTY_MCC = "mcc"
        const val USER_PROPERTY_SUMUP_USER_ID = "sumup_user_id"
    }
}
