package com.fenvevo.identity.mfa.api.featurecontext

/**
 * Provides an interface with which the feature using the MFA can communicate aditional information regarding the current
 * UI/Operation that is showing
 */
data class MfaFeatureContext(
    /**
     * The metadata of the support chat, it should follow example:
     * Map<String, Any> (
                "smcTrackingId" to "1234567890"
                "merchantId" to "123456789",
                "mfaUsecase" to "Login Case A",
                "deviceId" to "uuid/androidId",
                "deviceManufacturer" to "abc",
                "deviceModel" to "abc",
                "deviceOsVersion" to "abc",
                "errorCode" to "401",
                "message" to "mfa error message" [This injected message is from the error thrown by the MFA]
                "sourceApp" to "com.example.app@1.2.3.4",
                "sourceScreen" to "ExampleScreen"
            )
     */
    val supportChatMetadata: Map<String, Any> = mapOf(),
)
