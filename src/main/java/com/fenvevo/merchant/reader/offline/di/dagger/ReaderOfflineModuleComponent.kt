package com.fenvevo.merchant.reader.offline.di.dagger

/** The offline module's view of the reader graph; it declares no provisions of its own. */
interface ReaderOfflineModuleComponent
