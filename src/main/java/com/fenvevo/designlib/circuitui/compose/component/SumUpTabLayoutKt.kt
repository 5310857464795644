package com.fenvevo.designlib.circuitui.compose.component

import android.view.LayoutInflater
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.material.tabs.TabLayout
import com.fenvevo.designlib.circuitui.components.SumUpTabLayout
import com.fenvevo.designlib.circuitui.databinding.SumupTabBinding
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/**
 * SumUpTabLayout is a Compose wrapper around the View-based tab layout.
 * @param currentPage The selected page.
 * @param tabs The list of tab that are available to set up. A tab can contain a title and a
 * status dot that serves to provide additional information.
 * @param modifier Modifier to apply to the layout corresponding to the tab layout.
 * @param tabsGravity Determines the tab strip's appearance given the available space. It can be
 * [TabsGravity.Center] or [TabsGravity.Fill].
 * @param onTabUnselected Optional - Defines what should be done when a tab is unselected.
 * @param onTabClicked Defines what should be done when a tab is selected.
 */
@Composable
fun SumUpTabLayout(
    currentPage: Int,
    tabs: List<SumUpTab>,
    modifier: Modifier = Modifier,
    tabsGravity: TabsGravity = TabsGravity.Center,
    onTabUnselected: ((Int) -> Unit)? = null,
    onTabClicked: (Int) -> Unit
) {
    // The tabs are built in the factory, so other tabs make a new view (key); after creation only
    // currentPage reaches the view: the update lambda is remembered per page. The select() call
    // there fires onTabSelected, so onTabClicked also runs for programmatic page changes. An
    // out-of-range page finds no tab and selects nothing.
    key(tabs) {
        AndroidView(
            modifier = modifier,
            update = remember(currentPage) { { view: SumUpTabLayout -> view.getTabAt(currentPage)?.select() } },
            factory = { context ->
                SumUpTabLayout(context).apply {
                    tabs.forEach { tab ->
                        val sumUpTab = newTab().apply {
                            // The custom view below shows the title, but the tab keeps its own text
                            // and description for accessibility.
                            text = tab.title
                            contentDescription = tab.title
                        }

                        val customViewBinding =
                            SumupTabBinding.inflate(LayoutInflater.from(context))
                        customViewBinding.title.setText(tab.title.toString())
                        // The status dot is shown or hidden per tab, from showStatusDot.
                        ViewUtils.visible(customViewBinding.statusDot, tab.showStatusDot)
                        sumUpTab.customView = customViewBinding.root

                        addTab(sumUpTab)
                    }

                    // Registered after every tab is added, so the first tab's automatic selection does
                    // not reach onTabClicked.
                    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        // Tapping the already selected tab never calls onTabClicked.
                        override fun onTabReselected(tab: TabLayout.Tab) {
                            // do nothing
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {
                            tab.apply {
                                onTabUnselected?.invoke(this.position)
                            }
                        }

                        override fun onTabSelected(tab: TabLayout.Tab) {
                            tab.apply {
                                onTabClicked.invoke(this.position)
                            }
                        }
                    })

                    tabGravity = tabsGravity.value
                }

            }
        )
    }
}
