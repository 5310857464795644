/*
 * Supplies an injectable UpdateSettingsUseCase that stores nothing.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.Settings
import javax.inject.Inject

/**
 * A stub implementation of the UpdateSettingsUseCase.
 */
class StubUpdateSettingsUseCase @Inject constructor() : UpdateSettingsUseCase {

    override suspend operator fun invoke(settings: Settings): Result<Unit> {
        // The settings argument is ignored, and every call fails with NotImplementedError, so
        // callers see each update as unsuccessful.
        return Result.failure(NotImplementedError("This is a stub implementation of StubUpdateSettingsUseCase"))
    }

}
