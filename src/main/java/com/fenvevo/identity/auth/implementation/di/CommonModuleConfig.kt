/*
 * Registers the auth module's shared helpers and a JSON parser in whatever Koin module it is
 * invoked with. The helpers, including the TaskScheduler built by TaskSchedulerDefinition, are
 * factories, so each lookup constructs a new instance. The Moshi parser is built at most once per
 * container.
 */
package com.fenvevo.identity.auth.implementation.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.helper.FreshAuthStateProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import java.util.Date

internal object CommonModuleConfig : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factoryOf(::AuthErrorHelper)
        module.factoryOf(::ConfigurationClient)
        module.factoryOf(::FreshAuthStateProvider)
        module.factoryOf(::CoroutinesDispatcherProvider)
        module.factory<TaskScheduler>(definition = TaskSchedulerDefinition)

        // This is the only singleton here, so every injected Moshi reads and writes java.util.Date
        // as RFC 3339 text.
        module.single {
            Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .build()
        }
    }
}
