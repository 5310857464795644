/*
 * Fragment helpers: a parent manager lookup that returns null instead of throwing, and a factory
 * for FragmentViewBindingDelegate used with "by".
 */
package com.fenvevo.core.ui.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import android.view.View
import com.fenvevo.core.ui.binding.FragmentViewBindingDelegate

val Fragment.safeParentFragmentManager: FragmentManager?
    get() = try {
        // parentFragmentManager throws IllegalStateException when the fragment isn't associated
        // with a manager.
        parentFragmentManager
    } catch (e: IllegalStateException) {
        // Do nothing.
        null
    }

fun <T: ViewBinding> Fragment.viewBinding(
    viewBindingFactory: (View) -> T
): FragmentViewBindingDelegate<T> = FragmentViewBindingDelegate(viewBindingFactory)
