package com.fenvevo.reader.sdk.di.dagger.modules.stubs

import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

/** Listed by the SDK component; its bindings come from the classes' own @Inject constructors. */
@Module
@DisableInstallInCheck
object DaggerChuckerSDKStubModule
