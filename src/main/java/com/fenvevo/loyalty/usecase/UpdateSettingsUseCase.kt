/*
 * Saves new loyalty Settings; Result<Unit> only tells success from failure.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.Settings

interface UpdateSettingsUseCase {
    suspend operator fun invoke(settings: Settings): Result<Unit>
}
