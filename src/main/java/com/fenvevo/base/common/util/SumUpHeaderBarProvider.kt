package com.fenvevo.base.common.util

import androidx.fragment.app.Fragment
import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar

fun Fragment.findHeaderBar(): SumUpHeaderBar? {
    return findToolbarProvider()?.toolbarConfiguration?.headerBar
}

/**
 * An activity provider wins over fragment ones; requireActivity throws if this fragment is not
 * attached.
 */
fun Fragment.findToolbarProvider(): SumUpHeaderBarProvider? {
    return when {
        requireActivity() is SumUpHeaderBarProvider -> requireActivity() as SumUpHeaderBarProvider
        this is SumUpHeaderBarProvider -> this
        parentFragment != null -> parentFragment?.findToolbarProvider()
        else -> null
    }
}
