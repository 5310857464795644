package com.fenvevo.identity.login.helpers

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.identity.login.models.IdentityModel
import java.math.BigDecimal

/**
 * Adapts an IdentityModel to UserDetailsProvider. Only currency, business name, country, category
 * and merchant code come from the model; every other property uses a fixed default.
 */
internal class IdentityModelUserDetailsProvider(
    private val identityModel: IdentityModel
) : UserDetailsProvider {

    // Values not backed by the identity model fall back to the given defaults
    override val userId: String? by notImplemented { null }
    /**
     * Each model-backed getter reads identityModel on every access, so nothing is copied at
     * construction. The interface's currencyCode is mapped from the model's serverCurrencyCode.
     */
    override val currencyCode: String
        get() = identityModel.serverCurrencyCode
    override val merchantEmail: String? by notImplemented { null }
    override val businessName: String
        get() = identityModel.businessName
    override val businessCountryCode: String
        get() = identityModel.businessCountryCode
    override val businessCategoryCode: String
        get() = identityModel.businessCategoryCode
    /**
     * Callers read false here and for serverSettingIncludingVat, whatever the merchant's real tax
     * setting is.
     */
    override val pricesIncludeTaxes: Boolean by notImplemented { false }
    override val merchantCode: String
        get() = identityModel.merchantCode
    override val mobilePhone: String? by notImplemented { null }
    override val landline: String? by notImplemented { null }
    override val isSubAccount: Boolean by notImplemented { false }
    override val firstName: String? by notImplemented { null }
    override val lastName: String? by notImplemented { null }
    override val isDashboardSignUpComplete: Boolean by notImplemented { false }
    override val isDashboardFlowType: Boolean by notImplemented { false }
    override val isSurchargingEnabled: Boolean by notImplemented { false }
    override val isSurchargingChangeAllowed: Boolean by notImplemented { false }
    override val surchargingRate: String? by notImplemented { null }
    override val serverSettingIncludingVat: Boolean by notImplemented { false }
    override val isCashPaymentEnabled: Boolean by notImplemented { false }
    override val isCashPaymentAvailable: Boolean by notImplemented { false }
    override val isCashManagementEnabled: Boolean by notImplemented { false }
    /**
     * This Boolean is nullable, so its default is null rather than false, the same as
     * isOrderTypeEnabled.
     */
    override val isTippingEnabled: Boolean? by notImplemented { null }
    override val isMobilePaymentEnabled: Boolean by notImplemented { false }
    override val isVirtualTerminalPaymentEnabled: Boolean by notImplemented { false }
    override val businessFirstAddressLine: String? by notImplemented { null }
    override val businessSecondAddressLine: String? by notImplemented { null }
    override val businessCity: String? by notImplemented { null }
    override val businessPostCode: String? by notImplemented { null }
    override val isMultipleOpenOrdersEnabled: Boolean by notImplemented { false }
    override val isTableManagementEnabled: Boolean by notImplemented { false }
    override val isPinCodeFeatureEnabled: Boolean by notImplemented { false }
    override val isSalesPeriodFeatureEnabled: Boolean by notImplemented { false }
    override val isKdsEnabled: Boolean by notImplemented { false }
    override val tipRates: List<BigDecimal>? by notImplemented { null }
    override val isOrderTypeEnabled: Boolean? by notImplemented { null }
    override val defaultOrderTypeSelected: String? by notImplemented { null }
    override val publicBusinessName: String? by notImplemented { null }
    override val publicBusinessAddress: UserDetailsProvider.Address? by notImplemented { null }
}
