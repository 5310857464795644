package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

// Colour tokens for the border variants (Promo, Strong, Subtle, Success, Warning) and the
// foreground tokens, including the nested Accent group. Each token reads its colour
// from a theme attribute.
object CircuitUi {
    object Colors {
        /**
         * Border groups hold only the interaction states hovered, pressed and disabled. All five
         * groups repeat the same three names, so a new state must be added to each group, and its
         * R.attr entry must exist or the build fails.
         */
        object Borders {
            object Subtle {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Subtle_Hovered)
                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Subtle_Pressed)
                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Subtle_Disabled)
            }

            object Strong {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Strong_Hovered)
                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Strong_Pressed)
                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Strong_Disabled)
            }

            object Success {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Success_Hovered)
                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Success_Pressed)
                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Success_Disabled)
            }

            object Warning {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Warning_Hovered)
                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Warning_Pressed)
                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Warning_Disabled)
            }

            object Promo {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Promo_Hovered)
                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Promo_Pressed)
                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Promo_Disabled)
            }
        }

        object Foregrounds {
            val normal: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal)
            val subtle: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle)
            val placeholder: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder)
            val onStrong: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong)
            /**
             * This is the base accent colour. Its state variants live in the nested Accent object
             * below, which shares the name apart from case.
             */
            val accent: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Accent)
            val success: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success)
            val warning: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning)
            val danger: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger)
            val promo: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo)

            /**
             * Holds the same three states as the border groups, read from separate Accent_*
             * attributes.
             */
            object Accent {
                val hovered: Color
                    @Composable
                    get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Accent_Hovered)
                val pressed: Color
                    @Composable
                    get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Accent_Pressed)
                val disabled: Color
                    @Composable
                    get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Accent_Disabled)
            }
        }
    }

}
