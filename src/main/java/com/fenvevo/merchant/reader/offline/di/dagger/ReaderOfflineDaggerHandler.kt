package com.fenvevo.merchant.reader.offline.di.dagger

import android.content.Context

/** Holds the graph the offline module injects from, set once by DaggerHandler. */
object ReaderOfflineDaggerHandler {
    lateinit var readerOfflineModuleComponent: ReaderOfflineModuleComponent
        private set

    fun setupDaggerHandler(context: Context, component: ReaderOfflineModuleComponent) {
        readerOfflineModuleComponent = component
    }
}
