package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

/**
 * Entry point for design tokens as Compose colors. Every value is a getter, not a stored field, so
 * nothing is cached and each read resolves its attribute again.
 */
object CircuitUi {
    object Colors {
        object Backgrounds {
            object Warning {
                val strong: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Strong.colorFromAttr()
                val hovered: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Hovered.colorFromAttr()
                val pressed: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Pressed.colorFromAttr()
                val disabled: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Disabled.colorFromAttr()
                val onStrong: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_OnStrong.colorFromAttr()
                /**
                 * These map to the separate Warning_Strong_* attributes, not the Warning_* ones
                 * above, so changing one set leaves the other unchanged.
                 */
                object Strong {
                    val hovered: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Strong_Hovered.colorFromAttr()
                    val pressed: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Strong_Pressed.colorFromAttr()
                    val disabled: Color @Composable get() = R.attr.circuitUi_tokens_background_Warning_Strong_Disabled.colorFromAttr()
                }
            }
        }

        /**
         * Each property reads the attribute circuitUi_tokens_border_<Name> of the same name.
         * Renaming a property here does not rename the attribute it reads.
         */
        object Borders {
            val normal: Color @Composable get() = R.attr.circuitUi_tokens_border_Normal.colorFromAttr()
            val subtle: Color @Composable get() = R.attr.circuitUi_tokens_border_Subtle.colorFromAttr()
            val divider: Color @Composable get() = R.attr.circuitUi_tokens_border_Divider.colorFromAttr()
            val strong: Color @Composable get() = R.attr.circuitUi_tokens_border_Strong.colorFromAttr()
            val accent: Color @Composable get() = R.attr.circuitUi_tokens_border_Accent.colorFromAttr()
            val success: Color @Composable get() = R.attr.circuitUi_tokens_border_Success.colorFromAttr()
            val warning: Color @Composable get() = R.attr.circuitUi_tokens_border_Warning.colorFromAttr()
            val danger: Color @Composable get() = R.attr.circuitUi_tokens_border_Danger.colorFromAttr()
            val promo: Color @Composable get() = R.attr.circuitUi_tokens_border_Promo.colorFromAttr()
            val focus: Color @Composable get() = R.attr.circuitUi_tokens_border_Focus.colorFromAttr()

            object Accent {
                val hovered: Color @Composable get() = R.attr.circuitUi_tokens_border_Accent_Hovered.colorFromAttr()
                val pressed: Color @Composable get() = R.attr.circuitUi_tokens_border_Strong_Pressed.colorFromAttr()
                val disabled: Color @Composable get() = R.attr.circuitUi_tokens_border_Accent_Disabled.colorFromAttr()
            }

            /**
             * State variants of the danger border, read from the Danger_Hovered, Danger_Pressed
             * and Danger_Disabled attributes.
             */
            object Danger {
                val hovered: Color @Composable get() = R.attr.circuitUi_tokens_border_Danger_Hovered.colorFromAttr()
                val pressed: Color @Composable get() = R.attr.circuitUi_tokens_border_Danger_Pressed.colorFromAttr()
                val disabled: Color @Composable get() = R.attr.circuitUi_tokens_border_Danger_Disabled.colorFromAttr()
            }

            object Divider {
                val hovered: Color @Composable get() = R.attr.circuitUi_tokens_border_Divider_Hovered.colorFromAttr()
                val pressed: Color @Composable get() = R.attr.circuitUi_tokens_border_Divider_Pressed.colorFromAttr()
                val disabled: Color @Composable get() = R.attr.circuitUi_tokens_border_Divider_Disabled.colorFromAttr()
            }

            object Normal {
                val hovered: Color @Composable get() = R.attr.circuitUi_tokens_border_Normal_Hovered.colorFromAttr()
                val pressed: Color @Composable get() = R.attr.circuitUi_tokens_border_Normal_Pressed.colorFromAttr()
                val disabled: Color @Composable get() = R.attr.circuitUi_tokens_border_Normal_Disabled.colorFromAttr()
            }

        }
    }
}
