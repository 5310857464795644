/*
 * Creates a fragment's view model lazily, building it with a caller-supplied lambda that receives
 * a SavedStateHandle. The factory is an AbstractSavedStateViewModelFactory over the fragment's
 * arguments, so the handle starts out holding those arguments. The store, extras and factory
 * producers go to createViewModelLazy. It creates the model on first access and returns the
 * instance kept in the fragment's view model store afterwards.
 */
package com.fenvevo.merchant.reader.viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

inline fun <reified VM : ViewModel> Fragment.assistedSavedStateViewModels(noinline body: (SavedStateHandle) -> VM): Lazy<VM> {

    // Saved-state factory over the fragment's arguments that lets body build the view model
    val factoryProducer: () -> ViewModelProvider.Factory = {
        object : AbstractSavedStateViewModelFactory(this, arguments) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // The key and modelClass are ignored and the cast is unchecked, so body must
                // return an instance of VM.
                return body(handle) as T
            }
        }
    }

    val ownerProducer: () -> ViewModelStoreOwner = { this }
    val ownerDelegate =
        lazy(LazyThreadSafetyMode.NONE) { ownerProducer() }
    val storeProducer = { ownerDelegate.value.viewModelStore }
    val extrasProducer: (() -> CreationExtras)? = null
    // Extras fall back to the fragment's default creation extras, and to CreationExtras.Empty if
    // it has none.
    val nullableExtras = { extrasProducer?.invoke() ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
    return createViewModelLazy(VM::class, storeProducer, nullableExtras, factoryProducer)
}
