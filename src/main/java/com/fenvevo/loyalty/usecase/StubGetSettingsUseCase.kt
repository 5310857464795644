/*
 * Supplies an injectable GetSettingsUseCase that reports settings as unavailable without doing any
 * loading.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.Settings
import javax.inject.Inject

/**
 * A stub implementation of the GetSettingsUseCase.
 */
class StubGetSettingsUseCase @Inject constructor() : GetSettingsUseCase {

    companion object {
        /**
         * Created once and shared, so every call returns the same Settings instance.
         */
        private val SETTINGS_DEFAULT = Settings(Settings.Value.UNAVAILABLE)
    }

    override suspend operator fun invoke(): Result<Settings> =
        Result.success(SETTINGS_DEFAULT)

}
