/*
 * Runs block in viewModelScope with the view model as its argument, so it is cancelled when the
 * view model is cleared.
 */
package com.fenvevo.core.ui.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun <T : ViewModel> T.launch(block: suspend (T) -> Unit) {
    val viewModel = this
    viewModelScope.launch {
        block(viewModel)
    }
}
