package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

/**
 * A stateless namespace: every token it exposes comes from the current theme, so the same call
 * returns different colours under differently themed content.
 */
public object CircuitUi {

    public object Colors {

        // Foreground colour tokens for each variant and state, each read from its theme attribute.
        public object Foregrounds {

            /**
             * Each variant offers only hovered, pressed and disabled here; a variant's resting
             * colour is not among these getters.
             */
            public object Normal {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Disabled)
            }

            public object Subtle {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Disabled)
            }

            public object Placeholder {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Disabled)
            }

            public object OnStrong {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Disabled)
                /**
                 * This plain `subtle` value and the nested `Subtle` object below are separate
                 * tokens backed by different attributes. `subtle` is one colour, while `Subtle`
                 * holds its own hovered, pressed and disabled states.
                 */
                public val subtle: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle)

                /**
                 * Callers reach these as `OnStrong.Subtle.hovered` and so on. Renaming or merging
                 * them with `subtle` above would change which attribute existing calls resolve.
                 */
                public object Subtle {
                    public val hovered: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Hovered)
                    public val pressed: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Pressed)
                    public val disabled: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Disabled)
                }
            }

            public object Success {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Disabled)
            }

            public object Warning {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Disabled)
            }

            public object Danger {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Disabled)
            }

            public object Promo {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Hovered)
                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Pressed)
                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Disabled)
            }
        }
    }
}
