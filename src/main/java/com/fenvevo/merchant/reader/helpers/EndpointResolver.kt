package com.fenvevo.merchant.reader.helpers

import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.merchant.reader.usecase.IsMergedCheckoutEnabledUseCase

import javax.inject.Inject

/** Picks the SDK's endpoints by environment and merged checkout; nothing asks it yet. */
internal class EndpointResolver @Inject constructor(
    private val isMergedCheckoutEnabledUseCase: IsMergedCheckoutEnabledUseCase,
    private val environmentHandler: EnvironmentHandler,
)
