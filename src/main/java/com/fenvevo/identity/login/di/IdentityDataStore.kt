package com.fenvevo.identity.login.di

import javax.inject.Qualifier

/** Marks the PreferencesDataStore that holds the identity's stored credentials. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IdentityDataStore
