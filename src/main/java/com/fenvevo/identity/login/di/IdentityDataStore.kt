package com.fenvevo.identity.login.di

import javax.inject.Qualifier

/** The identity module's preferences data store. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IdentityDataStore
