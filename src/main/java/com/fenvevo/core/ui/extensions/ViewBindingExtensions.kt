/*
 * Inflates the binding with the activity's layoutInflater on first access, with no thread
 * synchronization.
 */
package com.fenvevo.core.ui.extensions

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> AppCompatActivity.viewBinding(bindingInflater: (LayoutInflater) -> T): Lazy<T> =
    lazy(mode = LazyThreadSafetyMode.NONE) {
        bindingInflater.invoke(layoutInflater)
    }
