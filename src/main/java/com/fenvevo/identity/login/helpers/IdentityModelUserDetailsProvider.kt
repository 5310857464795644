/*
 * Adapts an IdentityModel to the UserDetailsProvider interface, so code that expects user details
 * can be given login identity data. Five properties are read from the model through getters:
 * currency code, business name, country code, category code and merchant code. Every other member
 * returns false or null. It does so either directly or through the notImplemented delegate, whose
 * lambda supplies that value. The wrapped model is the only state the class keeps.
 */
package com.fenvevo.identity.login.helpers

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.identity.login.models.IdentityModel
import java.math.BigDecimal

/**
 * No value is cached, so each read of a model-backed property goes back to the wrapped model.
 */
internal class IdentityModelUserDetailsProvider(
    private val identityModel: IdentityModel
) : UserDetailsProvider {

    // Values not backed by the identity model fall back to the given defaults
    override val userId: String? by notImplemented { null }
    /**
     * The currency code is taken from the model's serverCurrencyCode, which has a different name.
     */
    override val currencyCode: String?
        get() = identityModel.serverCurrencyCode
    override val merchantEmail: String? by notImplemented { null }
    override val businessName: String?
        get() = identityModel.businessName
    override val businessCountryCode: String?
        get() = identityModel.businessCountryCode
    override val businessCategoryCode: String?
        get() = identityModel.businessCategoryCode
    override val pricesIncludeTaxes: Boolean by notImplemented { false }
    override val merchantCode: String?
        get() = identityModel.merchantCode
    override val mobilePhone: String? by notImplemented { null }
    override val landline: String? by notImplemented { null }
    /**
     * Feature checks like this one are plain constants rather than delegates. They report false,
     * apart from the two nullable checks.
     */
    override fun isSubAccount(): Boolean = false
    override val firstName: String? by notImplemented { null }
    override val lastName: String? by notImplemented { null }
    override fun isDashboardSignUpComplete(): Boolean = false
    override fun isDashboardFlowType(): Boolean = false
    override fun isSurchargingEnabled(): Boolean = false
    override fun isSurchargingChangeAllowed(): Boolean = false
    override val surchargingRate: String? by notImplemented { null }
    override val serverSettingIncludingVat: Boolean by notImplemented { false }
    override fun isCashPaymentEnabled(): Boolean = false
    override fun isCashPaymentAvailable(): Boolean = false
    override fun isCashManagementEnabled(): Boolean = false
    /**
     * This returns null rather than false, so callers can tell it apart from an explicit false.
     * isOrderTypeEnabled does the same.
     */
    override fun isTippingEnabled(): Boolean? = null
    override fun isMobilePaymentEnabled(): Boolean = false
    override fun isVirtualTerminalPaymentEnabled(): Boolean = false
    override val businessFirstAddressLine: String? by notImplemented { null }
    override val businessSecondAddressLine: String? by notImplemented { null }
    override val businessCity: String? by notImplemented { null }
    override val businessPostCode: String? by notImplemented { null }
    override fun isMultipleOpenOrdersEnabled(): Boolean = false
    override fun isTableManagementEnabled(): Boolean = false
    override fun isPinCodeFeatureEnabled(): Boolean = false
    override fun isSalesPeriodFeatureEnabled(): Boolean = false
    override fun isKdsEnabled(): Boolean = false
    override val tipRates: List<BigDecimal>? by notImplemented { null }
    override fun isOrderTypeEnabled(): Boolean? = null
    override val defaultOrderTypeSelected: String? by notImplemented { null }
    override val publicBusinessName: String? by notImplemented { null }
    /**
     * Address is the type nested in UserDetailsProvider, and the default given here is null.
     */
    override val publicBusinessAddress: UserDetailsProvider.Address? by notImplemented { null }
}
