/*
 * Definition option that adds AuthRequestManager to an AppAuthRequestManager definition's
 * secondary types, so a lookup by the interface yields that definition's instance.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager
import org.koin.core.definition.BeanDefinition

internal object AuthRequestManagerBinding : (BeanDefinition<AppAuthRequestManager>) -> Unit {
    /**
     * Appending keeps any secondary types already set instead of replacing them.
     */
    override fun invoke(definition: BeanDefinition<AppAuthRequestManager>) {
        // Also expose the definition under the AuthRequestManager interface
        definition.secondaryTypes = definition.secondaryTypes + AuthRequestManager::class
    }
}
