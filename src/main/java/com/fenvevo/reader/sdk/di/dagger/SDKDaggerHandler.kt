/*
 * Implements DaggerHandler for the SDK: createDagger builds a fresh component from the application
 * context on every call and hands it to setupDaggerHandler.
 */
package com.fenvevo.reader.sdk.di.dagger

import android.content.Context
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler
import com.fenvevo.merchant.reader.di.dagger.ReaderComponent

internal object SDKDaggerHandler : DaggerHandler {
    private fun readerSDKSingletonComponent(context: Context): ReaderSDKSingletonComponent =
        DaggerReaderSDKSingletonComponent.factory().create(context.applicationContext)

    override fun createDagger(context: Context) {
        setupDaggerHandler(context, readerSDKSingletonComponent(context))
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    override lateinit var readerComponent: ReaderComponent
}
