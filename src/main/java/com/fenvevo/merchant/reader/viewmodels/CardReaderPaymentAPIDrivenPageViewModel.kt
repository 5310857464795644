/*
 * Holds the state of a server-driven card reader payment page in a SavedStateHandle so it can be
 * restored with the owner's saved state. The screen reference and flow state are bound to the
 * handle through delegate. The two flags are read from the handle once, at construction. Dagger's
 * assisted factory builds the nested Factory from a saved-state owner and an optional arguments
 * bundle, and that Factory passes its handle to each new instance.
 */
package com.fenvevo.merchant.reader.viewmodels

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.fenvevo.merchant.reader.serverdriven.CardReaderPaymentFlowState
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

class CardReaderPaymentAPIDrivenPageViewModel @AssistedInject constructor(@Assisted @JvmSuppressWildcards private val savedStateHandle: SavedStateHandle) :
    ViewModel() {

    @AssistedFactory
    interface CardReaderPaymentAPIDrivenPageViewModelAssistedFactory {
        fun create(owner: SavedStateRegistryOwner, args: Bundle?): Factory
    }

    companion object {
        private const val CARD_READER_PAYMENT_FLOW_STATE = "CARD_READER_PAYMENT_FLOW_STATE"
        private const val ADD_TO_BACKSTACK = "ADD_TO_BACKSTACK"
        private const val SCREEN_REF = "SCREEN_REF"
        private const val WENT_TO_BACKGROUND = "WENT_TO_BACKGROUND"
    }

    /**
     * Bound by delegate to the SCREEN_REF key of the handle.
     */
    var screenRef: String? by delegate(SCREEN_REF, savedStateHandle)

    var cardReaderPaymentFlowState: CardReaderPaymentFlowState? by delegate(
        CARD_READER_PAYMENT_FLOW_STATE,
        savedStateHandle
    )

    /**
     * Read once at construction and false when absent; assigning it later changes only this field,
     * not the handle.
     */
    var addToBackStack: Boolean = savedStateHandle.get<Boolean>(ADD_TO_BACKSTACK) ?: false

    /**
     * Read once from the WENT_TO_BACKGROUND key and false when absent; later assignments are not
     * written back to the handle.
     */
    var wentToBackgroundDuringPayment: Boolean = savedStateHandle.get<Boolean>(WENT_TO_BACKGROUND) ?: false

    class Factory @AssistedInject constructor(
        @Assisted owner: SavedStateRegistryOwner,
        @Assisted args: Bundle?
    ) : AbstractSavedStateViewModelFactory(owner, args) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Unchecked cast: this type is returned whatever modelClass asks for.
            return CardReaderPaymentAPIDrivenPageViewModel(handle) as T
        }
    }
}
