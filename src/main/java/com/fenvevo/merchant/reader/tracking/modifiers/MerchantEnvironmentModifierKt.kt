/*
 * Builds the environment and merchant-country parameters shared by both merchant environment
 * modifiers.
 */
@file:JvmName("MerchantEnvironmentModifierKt")

package com.fenvevo.merchant.reader.tracking.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Only the first character of the environment name is uppercased, for example "live" becomes
 * "Live"; the rest of the name is left as is.
 */
internal fun baseInfo(
    environmentHandler: EnvironmentHandler,
    userDetailsProvider: UserDetailsProvider,
) = mapOf(
    "sumup.server.environment" to LogParameterValue.StringLiteral(
        environmentHandler.currentEnvironment.name.replaceFirstChar { char ->
            char.uppercase()
        },
    ),
    "sumup.merchant.country" to userDetailsProvider.businessCountryCode.observabilityStringValueOrEmpty(),
)
