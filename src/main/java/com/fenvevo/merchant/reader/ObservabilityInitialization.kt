package com.fenvevo.merchant.reader

import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.system.environment.EnvironmentType
import com.fenvevo.merchant.reader.tracking.modifiers.AppModifier
import com.fenvevo.merchant.reader.tracking.modifiers.DeviceModifier
import com.fenvevo.merchant.reader.tracking.modifiers.LocaleModifier
import com.fenvevo.merchant.reader.tracking.modifiers.MerchantEnvironmentModifier
import com.fenvevo.observabilitylib.ObservabilityFactory
import javax.inject.Inject

/**
 * Starts the module's observability: every log is enriched with the device, app, locale and merchant
 * environment. SumUp's collector is not rebuilt, so no exporter is attached; outside production the
 * library logs in debug mode.
 */
class ObservabilityInitialization @Inject constructor(
    private val deviceModifier: DeviceModifier,
    private val appModifier: AppModifier,
    private val localeModifier: LocaleModifier,
    private val merchantEnvironmentModifier: MerchantEnvironmentModifier,
    private val environmentHandler: EnvironmentHandler,
) {
    fun start() = ObservabilityFactory.setUp(
        modifiers = listOf(deviceModifier, appModifier, localeModifier, merchantEnvironmentModifier),
        exporters = emptyList(),
        enableDebugLogs = environmentHandler.environmentType() != EnvironmentType.PRODUCTION,
    )
}
