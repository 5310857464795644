/*
 * Derives build and product flags from the application ID by case-insensitive substring checks,
 * while implementers supply the ID and the other abstract values. `productFlavor` and
 * `buildFlavor` are recomputed on every read, and the flag properties, the OIDC client ID and the
 * tester app link all build on them. When an ID holds more than one token, the order of the checks
 * decides the result.
 */
package com.fenvevo.core.system.config

public interface ConfigProvider {

    public val applicationId: String

    public val isTablet: Boolean
    public val isRegisterPlus: Boolean

    public val isAppInBackground: Boolean

    public val defaultEnvironment: String

    public fun setAppInBackground(isInBackground: Boolean)

    public val areAppDistributionUpdatesEnabled: Boolean

    public val areEnvironmentChangesAllowed: Boolean

    /**
     * With the default getters this is true only for the Dev0 or Dodo build flavors.
     */
    public val isDebugBuild: Boolean
        get() = isDev0 || isDodo
    /**
     * It has no default, so implementers must supply it, and it does not depend on `buildFlavor`.
     */
    public val isInternalBuild: Boolean
    public val isDev0: Boolean
        get() = buildFlavor == BuildFlavor.Dev0
    public val isDodo: Boolean
        get() = buildFlavor == BuildFlavor.Dodo
    public val isKiwi: Boolean
        get() = buildFlavor == BuildFlavor.Kiwi
    public val isPhoenix: Boolean
        get() = buildFlavor == BuildFlavor.Phoenix

    public val isSumupDevice: Boolean
        get() = isRegisterApp || isTerminalApp
    public val isRegisterApp: Boolean
        get() = productFlavor == ProductFlavor.Register
    public val isTerminalApp: Boolean
        get() = productFlavor == ProductFlavor.Terminal

    public val isAdyenApp: Boolean
        get() = productFlavor == ProductFlavor.Adyen

    public val isMerchantApp: Boolean
        get() = productFlavor == ProductFlavor.SuperApp

    /**
     * This check is separate from `productFlavor`, so a sample app still maps to one of the four
     * flavors. For example, an ID containing only "sampleapp" is SuperApp.
     */
    public val isSampleApp: Boolean
        get() = applicationIdContains("sampleapp")

    /**
     * The first match wins, so an ID containing both "register" and "terminal" gives Register. An
     * ID with none of the tokens falls back to SuperApp.
     */
    public val productFlavor: ProductFlavor
        get() = when {
            applicationIdContains("register") -> ProductFlavor.Register
            applicationIdContains("terminal") -> ProductFlavor.Terminal
            applicationIdContains("adyen") -> ProductFlavor.Adyen
            else -> ProductFlavor.SuperApp
        }

    /**
     * The else branch is reached only by SuperApp, the one flavor not listed.
     */
    public fun getOidcClientID(): String = when (productFlavor) {
        ProductFlavor.Register -> REGISTER_APP_OIDC_CLIENT_ID
        ProductFlavor.Terminal -> TERMINAL_APP_OIDC_CLIENT_ID
        ProductFlavor.Adyen -> ADYEN_APP_OIDC_CLIENT_ID
        else -> MERCHANT_APP_OIDC_CLIENT_ID
    }

    /**
     * The first match wins, so an ID containing "dev0" and "kiwi" gives Dev0. An ID with no token
     * is Production, and no flag here tests for Alpha.
     */
    public val buildFlavor: BuildFlavor
        get() = when {
            applicationIdContains("dev0") -> BuildFlavor.Dev0
            applicationIdContains("kiwi") -> BuildFlavor.Kiwi
            applicationIdContains("dodo") -> BuildFlavor.Dodo
            applicationIdContains("phoenix") -> BuildFlavor.Phoenix
            applicationIdContains("alpha") -> BuildFlavor.Alpha
            else -> BuildFlavor.Production
        }

    /**
     * With the defaults this is true for Dev0, Dodo or Kiwi, and `isInternallySharedBuild` adds
     * Phoenix.
     */
    public val isTestingBuild: Boolean
        get() = isDebugBuild || isKiwi

    public val isInternallySharedBuild: Boolean
        get() = isTestingBuild || isPhoenix

    // Tester app link for the Firebase App Distribution app matching the current flavors, if any
    public fun getFirebaseUrl(): String? {
        // Only Register and SuperApp with Dodo, Kiwi or Phoenix yield a link. For example,
        // SuperApp with Kiwi gives ".../testerapps/FIREBASE_APP_ID_SUPER_APP_KIWI". The SuperApp
        // branch lists every build flavor without else, so a new BuildFlavor value stops this from
        // compiling until it is handled.
        return when (productFlavor) {
            ProductFlavor.Register -> {
                when (buildFlavor) {
                    BuildFlavor.Dodo -> "FIREBASE_APP_ID_REGISTER_DODO"
                    BuildFlavor.Kiwi -> "FIREBASE_APP_ID_REGISTER_KIWI"
                    BuildFlavor.Phoenix -> "FIREBASE_APP_ID_REGISTER_PHOENIX"
                    else -> null
                }
            }
            ProductFlavor.SuperApp -> {
                when (buildFlavor) {
                    BuildFlavor.Dodo -> "FIREBASE_APP_ID_SUPER_APP_DODO"
                    BuildFlavor.Kiwi -> "FIREBASE_APP_ID_SUPER_APP_KIWI"
                    BuildFlavor.Phoenix -> "FIREBASE_APP_ID_SUPER_APP_PHOENIX"
                    BuildFlavor.Dev0,
                    BuildFlavor.Production,
                    BuildFlavor.Alpha -> null
                }
            }
            ProductFlavor.Adyen -> null
            ProductFlavor.Terminal -> null
        }?.let { firebaseUrl ->
            "https://appdistribution.firebase.google.com/testerapps/$firebaseUrl"
        }
    }

    /**
     * Case is ignored, so "Register" and "register" both match.
     */
    private fun applicationIdContains(str: String): Boolean =
        applicationId.contains(str, ignoreCase = true)

    /**
     * These are the client IDs returned by `getOidcClientID`.
     */
    public companion object {
        public const val MERCHANT_APP_OIDC_CLIENT_ID: String = "android_merchant_app"
        public const val REGISTER_APP_OIDC_CLIENT_ID: String = "android_register_app"
        public const val TERMINAL_APP_OIDC_CLIENT_ID: String = "android_terminal_app"
        public const val ADYEN_APP_OIDC_CLIENT_ID: String = "android_adyen_app"
    }
}
