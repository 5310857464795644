/*
 * Loads the merchant's loyalty Settings, with failures carried in Result.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.Settings

interface GetSettingsUseCase {
    suspend operator fun invoke(): Result<Settings>
}
