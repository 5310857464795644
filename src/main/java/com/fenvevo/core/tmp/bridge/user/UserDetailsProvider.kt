/*
 * Describes the signed-in merchant's profile, business address and feature switches as read-only
 * values, with country helpers built on businessCountryCode. Implementations supply every value
 * except the country checks, whose default bodies here keep them consistent across
 * implementations.
 */
package com.fenvevo.core.tmp.bridge.user

import java.math.BigDecimal

interface UserDetailsProvider {
    val userId: String?
    val defaultOrderTypeSelected: String?
    val pricesIncludeTaxes: Boolean
    val currencyCode: String?
    val surchargingRate: String?
    val tipRates: List<BigDecimal>?

    fun isSurchargingEnabled(): Boolean
    fun isSurchargingChangeAllowed(): Boolean
    /**
     * Unlike most flags, order type and tipping return a nullable Boolean, so callers must treat
     * null as a third state distinct from false.
     */
    fun isOrderTypeEnabled(): Boolean?
    fun isTippingEnabled(): Boolean?
    fun isMobilePaymentEnabled(): Boolean
    fun isKdsEnabled(): Boolean
    fun isDashboardFlowType(): Boolean
    fun isDashboardSignUpComplete(): Boolean
    fun isCashPaymentEnabled(): Boolean
    fun isCashPaymentAvailable(): Boolean
    fun isCashManagementEnabled(): Boolean
    fun isMultipleOpenOrdersEnabled(): Boolean
    fun isTableManagementEnabled(): Boolean
    fun isPinCodeFeatureEnabled(): Boolean

    fun isSalesPeriodFeatureEnabled(): Boolean
    fun isVirtualTerminalPaymentEnabled(): Boolean
    fun isSubAccount(): Boolean
    val businessCountryCode: String?
    val businessCategoryCode: String?
    val firstName: String?
    val lastName: String?
    val businessName: String?
    val businessFirstAddressLine: String?
    val businessSecondAddressLine: String?
    val businessPostCode: String?
    val businessCity: String?
    val mobilePhone: String?
    val landline: String?
    val publicBusinessAddress: Address?
    val publicBusinessName: String?
    val merchantEmail: String?
    val merchantCode: String?
    val serverSettingIncludingVat: Boolean

    /**
     * These compare against two-letter country codes; a null businessCountryCode makes every check
     * below return false.
     */
    fun isAustralianMerchant(): Boolean = businessCountryCode == "AU"
    fun isBrazilianMerchant(): Boolean = businessCountryCode == "BR"
    fun isChileanMerchant(): Boolean = businessCountryCode == "CL"
    fun isFrenchMerchant(): Boolean = businessCountryCode == "FR"
    fun isItalianMerchant(): Boolean = businessCountryCode == "IT"
    fun isIrishMerchant(): Boolean = businessCountryCode == "IE"
    /**
     * True for exactly BR or CL, matching isBrazilianMerchant() || isChileanMerchant(); for
     * example "CL" gives true and "AR" gives false.
     */
    fun isLatamMerchant(): Boolean = businessCountryCode == "BR" || businessCountryCode == "CL"
    fun isUkMerchant(): Boolean = businessCountryCode == "GB"

    /**
     * Public business address: first line, city and country code are required, while second line
     * and post code may be null.
     */
    data class Address(
        val addressLine1: String,
        val addressLine2: String?,
        val city: String,
        val postCode: String?,
        val countryCode: String,
    )
}
