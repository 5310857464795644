/*
 * Builds the environment and merchant-country parameters shared by both merchant modifiers.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Only the first character of the environment name is uppercased and the rest keeps its case: for
 * example, staging becomes Staging and PRODUCTION stays PRODUCTION.
 */
internal fun baseInfo(
    environmentHandler: EnvironmentHandler,
    userDetailsProvider: UserDetailsProvider,
): Map<String, LogParameterValue> =
    mapOf(
        "sumup.server.environment" to LogParameterValue.StringLiteral(environmentHandler.currentEnvironment.name.replaceFirstChar { it.uppercase() }),
        "sumup.merchant.country" to userDetailsProvider.businessCountryCode.observabilityStringValueOrEmpty(),
    )
