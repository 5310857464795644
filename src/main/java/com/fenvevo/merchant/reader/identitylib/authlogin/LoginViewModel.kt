/*
 * A ViewModel that holds three collaborators, built through its nested Factory, which receives
 * them by injection and passes them to each new model.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase
import javax.inject.Inject

/**
 * The model of the SDK's login screen. That screen is a stand-in here, so the model holds only what
 * its factory hands over.
 */
class LoginViewModel(
    private val firebaseWrapper: FirebaseWrapper,
    private val updateOfflineLimitationsIfEnabledUseCase: UpdateOfflineLimitationsIfEnabledUseCase,
    private val legacyLoginObservabilityLogger: LegacyLoginObservabilityLogger,
) : ViewModel() {

    /**
     * The factory ignores modelClass and always returns a new LoginViewModel, so the result is
     * only valid when LoginViewModel or one of its supertypes was asked for.
     */
    class Factory @Inject constructor(
        private val firebaseWrapper: FirebaseWrapper,
        private val updateOfflineLimitationsIfEnabledUseCase: UpdateOfflineLimitationsIfEnabledUseCase,
        private val legacyLoginObservabilityLogger: LegacyLoginObservabilityLogger,
    ) : ViewModelProvider.Factory {
        /**
         * The suppression covers the cast from LoginViewModel to T, which type erasure leaves
         * unchecked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LoginViewModel(firebaseWrapper, updateOfflineLimitationsIfEnabledUseCase, legacyLoginObservabilityLogger) as T
    }
}
