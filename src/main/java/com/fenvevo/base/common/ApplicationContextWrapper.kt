package com.fenvevo.base.common

import android.content.Context
import android.content.ContextWrapper
import java.lang.ref.WeakReference

/**
 * A [ContextWrapper] that frees the caller from responsibility of using application context
 * whenever needed.
 */
class ApplicationContextWrapper(base: Context) : ContextWrapper(base) {
    /**
     * The reference is weak, so the wrapper does not keep the application context alive.
     */
    private val appContextRef = base.applicationContext.let(::WeakReference)

    override fun getApplicationContext(): Context {
        // If that context has been collected, the wrapper itself is returned.
        return appContextRef.get() ?: this
    }
}
