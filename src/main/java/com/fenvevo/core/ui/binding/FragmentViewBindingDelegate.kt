/*
 * Lazily creates a fragment's view binding on the first property read and drops it when the
 * fragment's view lifecycle is destroyed. getValue builds the binding from requireView() and
 * registers the observer on viewLifecycleOwner, so the first read must happen while a view exists.
 * A later view gets a fresh binding once the cached one is cleared.
 */
package com.fenvevo.core.ui.binding

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingDelegate<T: ViewBinding>(
    private val viewBindingFactory: (View) -> T
): ReadOnlyProperty<Fragment, T> {

    private var viewBinding: T? = null
    private val lifecycleObserver = BindingLifecycleObserver()

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return viewBinding ?: run {
            val view = thisRef.requireView()

            thisRef.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
            viewBindingFactory(view).also {
                viewBinding = it
            }
        }
    }

    inner class BindingLifecycleObserver : DefaultLifecycleObserver {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)

            // Clearing is deferred to a later main-thread message, so code running later in the
            // same teardown can still read the binding.
            mainHandler.post {
                viewBinding = null
            }
        }
    }
}
