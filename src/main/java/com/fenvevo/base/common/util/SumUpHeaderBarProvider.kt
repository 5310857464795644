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

/** An activity or fragment that shows a header bar for the fragments inside it. */
interface SumUpHeaderBarProvider {
    val toolbarConfiguration: ToolbarConfiguration?

    /** What the provider's toolbar is made of: its header bar, when it shows one. */
    class ToolbarConfiguration(val headerBar: SumUpHeaderBar?)
}
