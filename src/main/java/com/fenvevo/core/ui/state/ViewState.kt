/*
 * Models a screen as loading, success or error, and each state still carries data for dataOrNull
 * to return.
 */
package com.fenvevo.core.ui.state

sealed class ViewState<out T> {
    class Loading<out T>(val data: T) : ViewState<T>()
    class Success<out T>(val data: T) : ViewState<T>()
    class Error<out T>(val message: String, val data: T) : ViewState<T>()

    fun dataOrNull(): T = when (this) {
        is Loading -> data
        is Success -> data
        is Error -> data
    }
}
