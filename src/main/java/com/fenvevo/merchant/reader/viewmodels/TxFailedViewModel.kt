/*
 * Carries the parameters of a failed-transaction screen, read from the SavedStateHandle under
 * fixed argument keys. Each value is read once, at construction. The nested Factory is seeded with
 * the owner's arguments bundle, so the values passed as arguments appear in the handle. Missing
 * numbers default to 0 and the spinner flag to false. Screen data, message and type stay null when
 * absent.
 */
package com.fenvevo.merchant.reader.viewmodels

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.fenvevo.base.network.serverdriven.cube.model.Screen
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class TxFailedViewModel @AssistedInject constructor(@Assisted @JvmSuppressWildcards private val savedStateHandle: SavedStateHandle) :
    ViewModel() {

    enum class ScreenType {
        STATIC_GENERIC_CANCEL,
        STATIC_POLL,
        STATIC_READER_ERROR,
        STATIC_OTHER,
        STATIC_WAIT_FOR_SERVER_CANCEL,
        DYNAMIC,
        UPDATE
    }

    @AssistedFactory
    interface TxFailedViewModelAssistedFactory {
        fun create(owner: SavedStateRegistryOwner, args: Bundle?): Factory
    }

    class Factory @AssistedInject constructor(
        @Assisted owner: SavedStateRegistryOwner,
        @Assisted args: Bundle?
    ) : AbstractSavedStateViewModelFactory(owner, args) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            return TxFailedViewModel(handle) as T
        }
    }

    val screenData: Screen? = savedStateHandle.get<Screen>("SCREEN_DATA_ARG")

    val errorMessage: String? = savedStateHandle.get<String>("ERROR_MESSAGE_ARG")

    /**
     * A missing code yields 0, the same as an explicit 0.
     */
    val errorCode: Int = savedStateHandle.get<Int>("ERROR_CODE_ARG") ?: 0

    /**
     * 0 is never a valid Android resource id, so 0 here and in the two message fields below means
     * no resource was given.
     */
    val screenTitleRes: Int = savedStateHandle.get<Int>("SCREEN_TITLE_RES_ARG") ?: 0

    val firstErrorMessageRes: Int = savedStateHandle.get<Int>("FIRST_ERROR_MESSAGE_RES_ARG") ?: 0

    val secondErrorMessageRes: Int = savedStateHandle.get<Int>("SECOND_ERROR_MESSAGE_RES_ARG") ?: 0

    /**
     * Null when no screen type was passed, so callers must handle that case.
     */
    val screenType: ScreenType? = savedStateHandle.get<ScreenType>("SCREEN_TYPE_ARG")

    val showSpinner: Boolean = savedStateHandle.get<Boolean>("ERROR_SHOW_SPINNER_ARG") ?: false
}
