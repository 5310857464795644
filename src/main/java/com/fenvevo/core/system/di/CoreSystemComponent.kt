/*
 * Component interface giving direct access to the ConfigProvider instance.
 */
package com.fenvevo.core.system.di

import com.fenvevo.core.system.config.ConfigProvider

public interface CoreSystemComponent {
    public fun configProvider(): ConfigProvider
}
