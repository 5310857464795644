package com.fenvevo.merchant.reader.di.dagger.qualifiers

import javax.inject.Qualifier

/** Marks the Gson the legacy Java-facing code parses with. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class LegacyJavaCompatGson
