/*
 * Holds the single component instance; reading it before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.fenvevo.core.tmp.bridge.di

object CoreTmpBridgeInjectionManager {
    lateinit var coreTmpBridgeComponent: CoreTmpBridgeComponent
}
