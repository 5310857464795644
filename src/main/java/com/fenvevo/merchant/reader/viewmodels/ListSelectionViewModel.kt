/*
 * Exposes the server-driven screen data for a list selection page. The nested Factory is seeded
 * with the owner's arguments bundle, so an argument under "SCREEN_DATA_ARG" appears in the handle
 * given to the constructor. Dagger's assisted factory builds that Factory.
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

class ListSelectionViewModel @AssistedInject constructor(@Assisted @JvmSuppressWildcards private val savedStateHandle: SavedStateHandle) :
    ViewModel() {

    @AssistedFactory
    interface ListSelectionViewModelFactory {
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
            return ListSelectionViewModel(handle) as T
        }
    }

    /**
     * Read once at construction; null when the arguments lack the key.
     */
    val screenData: Screen? = savedStateHandle.get<Screen>("SCREEN_DATA_ARG")
}
