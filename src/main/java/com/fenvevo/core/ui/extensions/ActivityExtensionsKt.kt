/*
 * Activity and lifecycle helpers for navigation lookup, restarting with a new intent, lazy intent
 * extras and LiveData observation.
 */
package com.fenvevo.core.ui.extensions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Throws if no fragment has this id or if that fragment is not a NavHostFragment.
 */
fun AppCompatActivity.getNavController(id: Int): NavController =
    (supportFragmentManager.findFragmentById(id) as NavHostFragment).navController

fun Activity.recreateWithIntent(intent: Intent, overrideTransition: Boolean = true) {
    finish()
    startActivity(intent)
    if (overrideTransition) {
        // Zero resource ids turn off the enter and exit animations, so the swap looks like an
        // in-place refresh.
        overridePendingTransition(0, 0)
    }
}

inline fun <reified T> Activity.extra(key: String) = lazy {
    // Evaluated on first access; a missing extra and an extra of another type both end in
    // IllegalArgumentException.
    intent.extras?.get(key) as? T ?: throw IllegalArgumentException("didn't find extra with key $key")
}

inline fun <reified T> LifecycleOwner.observe(liveData: LiveData<T>, noinline callback: (T) -> Unit) {
    liveData.observe(this, Observer { callback.invoke(it) })
}
