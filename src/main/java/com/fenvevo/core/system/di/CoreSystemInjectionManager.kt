/*
 * Global component holder; assign it before reading, or lateinit throws.
 */
package com.fenvevo.core.system.di

public object CoreSystemInjectionManager {
    public lateinit var coreSystemComponent: CoreSystemComponent
}
