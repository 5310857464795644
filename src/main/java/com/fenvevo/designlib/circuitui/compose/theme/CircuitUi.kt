package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.compose.util.dimensionFromAttr

/**
 * Circuit UI design tokens: border widths and nested colour token groups,
 * read from the theme's attributes.
 */
object CircuitUi {

    /**
     * Widths come back as Float from dimensionFromAttr, while every colour token below is typed
     * Long.
     */
    object BorderWidth {

        val kilo: Float
            @Composable
            get() = dimensionFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_border_width_Kilo)

        val mega: Float
            @Composable
            get() = dimensionFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_border_width_Mega)

    }

    object Colors {

        /**
         * Property names follow the attribute suffix, for example accent reads
         * circuitUi_tokens_background_Accent, so a new token needs a matching attribute.
         */
        object Backgrounds {

            val normal: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Normal)

            val subtle: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Subtle)

            val highlight: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Highlight)

            val strong: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Strong)

            val overlay: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Overlay)

            /**
             * Transparent is also resolved from a theme attribute rather than fixed in code, so a
             * theme can supply its own value.
             */
            val transparent: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Transparent)

            val accent: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent)

            val success: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Success)

            val warning: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Warning)

            val danger: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger)

            val promo: Long
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Promo)

            /**
             * Interaction-state variants of the accent background. The base accent colour itself
             * stays on Backgrounds.
             */
            object Accent {

                val hovered: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Hovered)

                val pressed: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Pressed)

                val disabled: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Disabled)

                // This lowercase property is the base strong colour. The Strong object below holds
                // its hovered, pressed and disabled variants, read from attributes with an extra
                // _Strong segment.
                val strong: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong)

                object Strong {

                    val hovered: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Hovered)

                    val pressed: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Pressed)

                    val disabled: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Disabled)

                }

            }

            /**
             * Same layout as Accent, plus onStrong, which Accent does not have.
             */
            object Danger {

                val hovered: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Hovered)

                val pressed: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Pressed)

                val disabled: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Disabled)

                val onStrong: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_OnStrong)

                val strong: Long
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong)

                /**
                 * Mirrors Accent.Strong with the danger attributes.
                 */
                object Strong {

                    val hovered: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Hovered)

                    val pressed: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Pressed)

                    val disabled: Long
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Disabled)

                }

            }

        }

    }

}
