/*
 * Wraps a one-argument function as a LiveData Observer. Its equality and hash code follow the
 * wrapped function, so two wrappers around the same function compare equal.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class SSOLoginObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            // Matches any observer that is also a FunctionAdapter holding an equal delegate.
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
