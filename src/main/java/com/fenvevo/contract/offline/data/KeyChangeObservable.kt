/*
 * Declares adding and removing no-argument listeners per string key.
 */
package com.fenvevo.contract.offline.data

interface KeyChangeObservable {
    fun registerOnKeyChanged(key: String, listener: () -> Unit)
    fun unregisterOnKeyChanged(key: String, listener: () -> Unit)
}
