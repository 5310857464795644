/*
 * Exposes design tokens as nested Kotlin objects: border widths, corner radii and colours are
 * fetched through colorFromAttr and dimensionFromAttr, while shapes and spacing are fixed Dp
 * constants. Token getters have no backing fields, so each read calls the helper again and nothing
 * is cached here. Text styles in Typography start from a private base, defaultText, pass through
 * private intermediates such as headline, body, link and interactiveLabel, and then override size,
 * line height, weight, colour or decoration. Most styles call isBrandRefreshThemeApplied() on each
 * read to pick one of two value sets. Every attribute-backed getter is @Composable, so it can be
 * read only during composition.
 */
package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloBlackFontFamily
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloNarrowFontFamily
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.compose.util.dimensionFromAttr
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied
import kotlin.Deprecated
import kotlin.ReplaceWith

/**
 * Circuit UI design tokens: border widths and nested colour token groups,
 * read from the theme's attributes.
 */
object CircuitUi {
    /**
     * Widths come back as Dp from dimensionFromAttr, and every colour token below is a Color.
     */
    object BorderWidth {
        /**
         * The getter has no backing field, so dimensionFromAttr runs again on every read and the
         * width is whatever that call returns at that point. The fully qualified R used here and
         * the imported R name the same class, so either spelling reaches the same attribute.
         */
        val kilo: Dp
            @Composable
            get() = dimensionFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_border_width_Kilo)

        val mega: Dp
            @Composable
            get() = dimensionFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_border_width_Mega)
    }

    /**
     * In each group a lowercase property gives the base colour of a role, and a capitalised nested
     * object with the same role name holds that role's state tokens: hovered, pressed and
     * disabled, plus onStrong, strong or subtle in some roles. For example,
     * Colors.Backgrounds.accent is the resting accent background and
     * Colors.Backgrounds.Accent.pressed is its pressed state. A Strong object inside a role holds
     * the states of that role's strong variant.
     */
    object Colors {
        /**
         * Backgrounds has eleven base roles, and overlay and transparent are the only ones without
         * a nested state object, so they have no hovered, pressed or disabled tokens.
         */
        object Backgrounds {
            /**
             * Each read passes this attribute to colorFromAttr and returns the resulting Color
             * unchanged; nothing here converts, blends or stores the value.
             */
            val normal: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Normal)

            val subtle: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Subtle)

            val highlight: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Highlight)

            val strong: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Strong)

            val overlay: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Overlay)

            val transparent: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Transparent)

            val accent: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent)

            val success: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Success)

            val warning: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Warning)

            val danger: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger)

            val promo: Color
                @Composable
                get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Promo)

            /**
             * Accent.strong is the base of the strong accent variant and Accent.Strong holds that
             * variant's states, so the full path to a pressed strong accent background is
             * Colors.Backgrounds.Accent.Strong.pressed. Accent has no onStrong token, unlike
             * Danger.
             */
            object Accent {
                val hovered: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Hovered)

                val pressed: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Pressed)

                val disabled: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Disabled)

                val strong: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong)

                object Strong {
                    val hovered: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Hovered)

                    val pressed: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Pressed)

                    val disabled: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Accent_Strong_Disabled)
                }
            }

            /**
             * Danger has onStrong next to the usual states and, as in Accent, a strong base with a
             * nested Strong object for that variant's states.
             */
            object Danger {
                val hovered: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Hovered)

                val pressed: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Pressed)

                val disabled: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Disabled)

                val onStrong: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_OnStrong)

                val strong: Color
                    @Composable
                    get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong)

                object Strong {
                    val hovered: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Hovered)

                    val pressed: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Pressed)

                    val disabled: Color
                        @Composable
                        get() = colorFromAttr(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_background_Danger_Strong_Disabled)
                }
            }

            /**
             * Properties in this object declare no type, so their type is inferred from
             * colorFromAttr's return type. A change to that helper's return type would change the
             * public type of these tokens without any edit here.
             */
            object Normal {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Normal_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Normal_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Normal_Disabled)

                val onStrong
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Normal_OnStrong)
            }

            /**
             * Backgrounds.Strong holds only the states of the strong background. It is separate
             * from the Strong objects nested inside Accent, Danger, Promo, Success and Warning,
             * which belong to those roles' strong variants.
             */
            object Strong {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Strong_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Strong_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Strong_Disabled)
            }

            /**
             * Normal, Danger, Subtle and Warning are the only background roles that carry an
             * onStrong token. Subtle has it here in addition to the three interaction states.
             */
            object Subtle {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Subtle_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Subtle_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Subtle_Disabled)

                val onStrong
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Subtle_OnStrong)
            }

            /**
             * Promo has the same shape as Accent: three states, a strong base, and a Strong object
             * for the states of that variant.
             */
            object Promo {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Disabled)

                val strong
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Strong)

                object Strong {
                    val hovered
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Strong_Hovered)

                    val pressed
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Strong_Pressed)

                    val disabled
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Promo_Strong_Disabled)
                }
            }

            /**
             * Success follows the same layout as Promo, so
             * Colors.Backgrounds.Success.Strong.disabled is the disabled state of the strong
             * success background.
             */
            object Success {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Disabled)

                val strong
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Strong)

                object Strong {
                    val hovered
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Strong_Hovered)

                    val pressed
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Strong_Pressed)

                    val disabled
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Success_Strong_Disabled)
                }
            }

            /**
             * Highlight has only the three interaction states; it has no strong variant and no
             * onStrong token.
             */
            object Highlight {
                val hovered
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Highlight_Hovered)

                val pressed
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Highlight_Pressed)

                val disabled
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Highlight_Disabled)
            }

            /**
             * Warning declares strong before the states; declaration order has no effect on
             * lookup. Among the background roles, only Warning and Danger have both a strong base
             * and an onStrong token.
             */
            object Warning {
                val strong: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Strong)

                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Hovered)

                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Pressed)

                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Disabled)

                val onStrong: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_OnStrong)

                object Strong {
                    val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Strong_Hovered)

                    val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Strong_Pressed)

                    val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_background_Warning_Strong_Disabled)
                }
            }
        }

        /**
         * Borders has divider and focus roles that Backgrounds lacks. Focus is the only border
         * role without a nested state object. Every border state object holds just hovered,
         * pressed and disabled, with no Strong variant objects and no onStrong tokens.
         */
        object Borders {
            val normal: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Normal)

            val subtle: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Subtle)

            val divider: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Divider)

            val strong: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Strong)

            val accent: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Accent)

            val success: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Success)

            val warning: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Warning)

            val danger: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Danger)

            val promo: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Promo)

            val focus: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Focus)

            object Accent {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Accent_Hovered)

                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Strong_Pressed)

                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Accent_Disabled)
            }

            object Danger {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Danger_Hovered)

                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Danger_Pressed)

                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Danger_Disabled)
            }

            object Divider {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Divider_Hovered)

                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Divider_Pressed)

                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Divider_Disabled)
            }

            object Normal {
                val hovered: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Normal_Hovered)

                val pressed: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Normal_Pressed)

                val disabled: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_border_Normal_Disabled)
            }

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


        /**
         * Typography reads normal, subtle, placeholder, accent, success, danger and onStrong from
         * this group. Changing those attributes therefore also changes the colour of the matching
         * text styles.
         */
        object Foregrounds {
            val normal: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal)

            val subtle: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle)

            val placeholder: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder)

            val onStrong: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong)

            val accent: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Accent)

            val success: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success)

            val warning: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning)

            val danger: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger)

            val promo: Color @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo)

            /**
             * Typography reads only the base accent foreground, not these accent states, so
             * changing these attributes does not affect any text style here.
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

            /**
             * The explicit public modifier matches Kotlin's default visibility, so these
             * properties are exactly as visible as those declared without it.
             */
            object Normal {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Normal_Disabled)
            }

            object Subtle {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Subtle_Disabled)
            }

            object Placeholder {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Placeholder_Disabled)
            }

            /**
             * OnStrong has two levels. subtle is a base token inside OnStrong, and OnStrong.Subtle
             * holds that token's states, giving paths such as
             * Colors.Foregrounds.OnStrong.Subtle.hovered. The inverted text styles use only the
             * top-level onStrong colour.
             */
            object OnStrong {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Disabled)

                public val subtle: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle)

                object Subtle {
                    public val hovered: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Hovered)

                    public val pressed: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Pressed)

                    public val disabled: Color
                        @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_OnStrong_Subtle_Disabled)
                }
            }

            object Success {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Success_Disabled)
            }

            object Warning {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Warning_Disabled)
            }

            object Danger {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Danger_Disabled)
            }

            object Promo {
                public val hovered: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Hovered)

                public val pressed: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Pressed)

                public val disabled: Color
                    @Composable get() = colorFromAttr(R.attr.circuitUi_tokens_foreground_Promo_Disabled)
            }
        }

        // Foreground colour tokens for each variant and state, each read from its theme attribute.
    }

    /**
     * Corner radii come through dimensionFromAttr like the border widths, so they need a
     * composable caller. The fixed Shapes below do not read these values.
     */
    object CornerRadius {
        val bit: Dp
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Bit)

        val byte: Dp
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Byte)

        val kilo: Dp
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Kilo)

        val mega: Dp
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Mega)

        val giga: Dp
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Giga)
    }

    /**
     * Shapes are ordinary vals built once, when the object is first accessed, from literal dp
     * values. They do not depend on the theme and can be read outside composition. extraSmall,
     * medium, large and extraLarge all use a 16.dp radius; only small uses 8.dp.
     */
    object Shapes {
        val extraSmall = RoundedCornerShape(16.dp)

        val small = RoundedCornerShape(8.dp)

        val medium = RoundedCornerShape(16.dp)

        val large = RoundedCornerShape(16.dp)

        val extraLarge = RoundedCornerShape(16.dp)

        /**
         * cardShape and chipShape refer to the same RoundedCornerShape instance as small. Both
         * have 8.dp corners and follow any change to small.
         */
        val cardShape = small

        val chipShape = small
    }

    /**
     * Spacing rises by 4.dp from bit to mega (4, 8, 12, 16) and by 8.dp from mega through yotta
     * (16, 24 … 64). These are constants, not theme attributes, so they can be read anywhere.
     */
    object Spaces {
        val bit = 4.dp

        val byte = 8.dp

        val kilo = 12.dp

        val mega = 16.dp

        val giga = 24.dp

        val tera = 32.dp

        val peta = 40.dp

        val exa = 48.dp

        val zetta = 56.dp

        val yotta = 64.dp
    }

    /**
     * Public styles build on private bases or on other public styles. For example, body1 feeds the
     * button and CTA labels in the brand theme. Each getter recomputes its whole chain. Reading
     * headline1 therefore calls isBrandRefreshThemeApplied() in headline1 and again in
     * defaultText, and it reads Colors.Foregrounds.normal once more as well.
     */
    object Typography {
        /**
         * The brand branch sets size, line height, zero letter spacing and the narrow font family.
         * The other branch sets only size and the default family, leaving lineHeight unspecified
         * unless a derived style sets it. Both branches colour text with the normal foreground.
         */
        private val defaultText: TextStyle
            @Composable
            get() =
                if (isBrandRefreshThemeApplied()) {
                    // includeFontPadding = false turns off the extra top and bottom font padding
                    // on Android. In the brand theme, line spacing therefore comes from the 20sp
                    // lineHeight without that padding. The non-brand branch keeps the padding.
                    TextStyle(
                        color = Colors.Foregrounds.normal,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        letterSpacing = 0.sp,
                        fontFamily = sumUpNanHoloNarrowFontFamily,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    )
                } else {
                    // The non-brand base is 14sp on the default family. Styles that do not
                    // override fontSize, such as non-brand body2, badgeLabel and subHeadline, keep
                    // this 14sp.
                    TextStyle(
                        color = Colors.Foregrounds.normal,
                        fontFamily = FontFamily.Default,
                        fontSize = 14.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = true),
                    )
                }

        /**
         * headline adds Bold to defaultText. Headlines therefore start from 15sp/20sp narrow Bold
         * in the brand theme and from 14sp default Bold otherwise, and each headline then
         * overrides size and line height.
         */
        private val headline: TextStyle
            @Composable
            get() = defaultText.copy(
                fontWeight = FontWeight.Bold,
            )

        /**
         * Among the headlines, only headline1's brand branch changes the font family, to the black
         * family; headline2 to headline4 keep the narrow family inherited from defaultText.
         * Example: brand headline1 is Bold 32sp on a 34sp line height, and the non-brand one is
         * Bold 32sp on 36sp.
         */
        val headline1: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    fontFamily = sumUpNanHoloBlackFontFamily,
                    fontSize = 32.sp,
                    lineHeight = 34.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 36.sp,
                    fontSize = 32.sp,
                )
            }

        /**
         * headline2 is 24sp in both themes; only the line height differs, 26sp in the brand theme
         * versus 28sp otherwise.
         */
        val headline2: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    lineHeight = 26.sp,
                    fontSize = 24.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 28.sp,
                    fontSize = 24.sp,
                )
            }

        /**
         * headline3 is 19sp on 22sp in the brand theme and 20sp on 24sp otherwise, Bold in both.
         */
        val headline3: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 24.sp,
                    fontSize = 20.sp,
                )
            }

        /**
         * In the brand theme headline4 has the same values as headline3, 19sp on 22sp, so the two
         * render alike. In the other theme headline4 is smaller at 18sp on 24sp.
         */
        val headline4: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 24.sp,
                    fontSize = 18.sp,
                )
            }

        // "smcp" turns on the OpenType small-caps feature
        val subHeadline: TextStyle
            /**
             * The branches start from different bases. The brand branch copies headline, so it is
             * Bold on the narrow family at 19sp/22sp. The other copies defaultText, sets Bold
             * itself, and keeps the 14sp size with a 20sp line height. Both use the subtle
             * foreground and request small caps, which appear only if the font provides that
             * feature.
             */
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    fontFeatureSettings = "smcp",
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                    color = Colors.Foregrounds.subtle,
                )
            } else {
                defaultText.copy(
                    color = Colors.Foregrounds.subtle,
                    fontFeatureSettings = "smcp",
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
            }

        /**
         * body only re-applies the normal foreground that defaultText already sets, so its values
         * equal defaultText. body1, body2 and caption derive from it.
         */
        private val body: TextStyle
            @Composable
            get() = defaultText.copy(
                color = Colors.Foregrounds.normal,
            )

        /**
         * body1 is 17sp/24sp in the brand theme and 16sp/24sp otherwise. The Subtle, Highlight,
         * Confirm, Alert and strikethrough variants below copy from it, and so do
         * secondaryButtonLabel and ctaLabel1 in the brand theme.
         */
        val body1: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    body.copy(
                        fontSize = 17.sp,
                        lineHeight = 24.sp
                    )
                } else {
                    body.copy(
                        fontSize = 16.sp,
                        lineHeight = 24.sp
                    )
                }
            }

        /**
         * The non-brand branch sets only lineHeight, so body2 keeps defaultText's 14sp and becomes
         * 14sp/20sp. Brand body2 is 15sp/20sp, the same size and line height as brand defaultText.
         */
        val body2: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    body.copy(
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                } else {
                    body.copy(
                        lineHeight = 20.sp
                    )
                }
            }

        /**
         * caption is 16sp on a 17sp line height in the brand theme and 12sp on 16sp otherwise.
         * captionSubtle and captionLink inherit these values.
         */
        val caption: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    body.copy(
                        fontSize = 16.sp,
                        lineHeight = 17.sp
                    )
                } else {
                    body.copy(
                        fontSize = 12.sp,
                        lineHeight = 16.sp
                    )
                }
            }

        /**
         * link is declared further down. This still works because link is a getter evaluated only
         * when link1 is read, not a property initialised in declaration order.
         */
        val link1: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    link.copy(
                        fontSize = 17.sp,
                        lineHeight = 24.sp
                    )
                } else {
                    link.copy(
                        fontSize = 16.sp,
                        lineHeight = 24.sp
                    )
                }
            }

        /**
         * link2 is 15sp/20sp in the brand theme and 14sp/20sp otherwise, both in the accent colour
         * from link and without an underline.
         */
        val link2: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    link.copy(
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                } else {
                    link.copy(
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
            }

        /**
         * subtle replaces only the colour, so body1Subtle keeps body1's size and line height in
         * each theme.
         */
        val body1Subtle: TextStyle
            @Composable get() = body1.subtle

        /**
         * The two themes use different weights. The brand branch sets SemiBold directly; the other
         * goes through highlight, which sets Bold, giving 16sp/24sp Bold in the normal foreground.
         */
        val body1Highlight: TextStyle
            @Composable
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.SemiBold)
                } else {
                    body1.highlight
                }
            }

        /**
         * Confirm maps to the success foreground and Alert to the danger foreground, through the
         * private success and error extensions; size and line height stay those of body1.
         */
        val body1Confirm: TextStyle
            @Composable get() = body1.success

        val body1Alert: TextStyle
            @Composable get() = body1.error

        /**
         * The strikethrough is added after subtle, so the style has both the subtle colour and a
         * LineThrough decoration on top of body1's metrics.
         */
        val body1SubtleStrikethrough: TextStyle
            @Composable get() = body1.subtle.copy(textDecoration = TextDecoration.LineThrough)

        val body2Subtle: TextStyle
            @Composable get() = body2.subtle

        /**
         * Same weight split as body1Highlight: 15sp/20sp SemiBold in the brand theme, and
         * 14sp/20sp Bold otherwise.
         */
        val body2Highlight: TextStyle
            @Composable
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body2.copy(fontWeight = FontWeight.SemiBold)
                } else {
                    body2.highlight
                }
            }

        val body2Confirm: TextStyle
            @Composable get() = body2.success

        val body2Alert: TextStyle
            @Composable get() = body2.error

        val body2SubtleStrikethrough: TextStyle
            @Composable get() = body2.subtle.copy(textDecoration = TextDecoration.LineThrough)

        val captionSubtle: TextStyle
            @Composable get() = caption.subtle

        /**
         * This is a Link
         */
        val captionLink: TextStyle
            /**
             * Unlike link1 and link2, captionLink derives from caption rather than link and adds
             * an underline. It is 16sp/17sp in the brand theme or 12sp/16sp otherwise,
             * accent-coloured and underlined in both.
             */
            @Composable get() {
                return caption.copy(
                    color = Colors.Foregrounds.accent,
                    textDecoration = TextDecoration.Underline
                )
            }

        // Accent-coloured base style for link1 and link2
        private val link: TextStyle
            /**
             * link sets only the accent colour on defaultText; size and line height come from
             * link1 or link2.
             */
            @Composable get() {
                return defaultText.copy(
                    color = Colors.Foregrounds.accent
                )
            }

        /**
         * For Large Amount (Extra Large
         * 1 amount number in the screen;
         * usually huge font)
         */
        val largeAmount: TextStyle
            /**
             * Both branches are Bold. The brand branch is 40sp on 40sp, the same values as brand
             * largeAmountInput; otherwise it is 48sp on 56sp.
             */
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    defaultText.copy(
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 40.sp
                    )
                } else {
                    defaultText.copy(
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 56.sp
                    )
                }
            }

        /**
         * For Large Amount (Extra Large
         * 1 amount number in the screen;
         * usually huge font)
         */
        val largeAmountStrikethrough: TextStyle
            /**
             * Copies every attribute of largeAmount, including its theme-dependent size, and adds
             * only the LineThrough decoration.
             */
            @Composable get() = largeAmount.copy(textDecoration = TextDecoration.LineThrough)

        @get:Composable

        val placeholder: TextStyle
            get() {
                // Both branches are Bold with a 24sp line height in the placeholder foreground;
                // only the size changes, 17sp in the brand theme versus 14sp otherwise.
                // Typography.defaultText is the same private property used elsewhere without the
                // prefix.
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText.copy(
                        color = Colors.Foregrounds.placeholder,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp
                    )
                } else {
                    Typography.defaultText.copy(
                        color = Colors.Foregrounds.placeholder,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp
                    )
                }
            }

        /**
         * interactiveLabel is defaultText in the subtle foreground; size, line height and weight
         * come from interactiveLabel1 or interactiveLabel2.
         */
        @get:Composable

        private val interactiveLabel: TextStyle
            get() = Typography.defaultText
                .copy(color = Colors.Foregrounds.subtle)

        /**
         * The brand branch is 16sp/17sp at Normal weight; the other branch is 16sp/24sp at Medium.
         */
        @get:Composable

        val interactiveLabel1: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel
                        .copy(
                            fontSize = 16.sp,
                            lineHeight = 17.sp,
                            fontWeight = FontWeight.Normal
                        )
                } else {
                    interactiveLabel
                        .copy(
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            fontWeight = FontWeight.Medium
                        )
                }
            }

        @get:Composable

        val interactiveLabel1Highlight: TextStyle
            get() {
                // In the non-brand branch, highlight runs after the accent copy and replaces
                // interactiveLabel1's Medium weight with Bold, giving 16sp/24sp Bold accent. The
                // brand branch sets Medium, giving 16sp/17sp Medium accent.
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel1.copy(
                        color = Colors.Foregrounds.accent,
                        fontWeight = FontWeight.Medium
                    )
                } else {
                    interactiveLabel1.copy(color = Colors.Foregrounds.accent).highlight
                }
            }

        @get:Composable

        val interactiveLabel2: TextStyle
            get() {
                // interactiveLabel2 sets no weight, so it keeps defaultText's weight, and neither
                // defaultText branch sets one. It is 14sp/15sp in the brand theme and 12sp/16sp
                // otherwise.
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel
                        .copy(
                            fontSize = 14.sp,
                            lineHeight = 15.sp
                        )
                } else {
                    interactiveLabel
                        .copy(
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                }
            }

        @get:Composable

        val interactiveLabel2Highlight: TextStyle
            get() {
                // Same pattern as interactiveLabel1Highlight: accent Medium at 14sp/15sp in the
                // brand theme, and accent Bold at 12sp/16sp otherwise, with Bold coming from
                // highlight.
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel2.copy(
                        color = Colors.Foregrounds.accent,
                        fontWeight = FontWeight.Medium
                    )
                } else {
                    interactiveLabel2.copy(color = Colors.Foregrounds.accent).highlight
                }
            }

        @get:Composable

        val badgeLabel: TextStyle
            get() {
                // The brand branch is Bold 14sp/15sp. The other sets no size, so it keeps
                // defaultText's 14sp and adds 0.25sp letter spacing with a 20sp line height; both
                // branches end at 14sp Bold.
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText
                        .copy(fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 15.sp)
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.25.sp,
                            lineHeight = 20.sp
                        )
                }
            }

        /**
         * primaryButtonLabel has no branch of its own. It copies secondaryButtonLabel and swaps
         * the colour to onStrong, giving body1 Medium 17sp/24sp in the brand theme and Bold
         * 16sp/24sp otherwise, both in onStrong.
         */
        @get:Composable

        val primaryButtonLabel: TextStyle
            get() = secondaryButtonLabel.inverted

        @get:Composable

        val secondaryButtonLabel: TextStyle
            get() {
                // The brand branch derives from body1 and sets Medium. The other builds directly
                // from defaultText with Bold 16sp/24sp, so changes to body1 reach this label only
                // in the brand theme.
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.Medium)
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            lineHeight = 24.sp
                        )
                }
            }

        /**
         * tertiaryButtonLabel has the same metrics as secondaryButtonLabel in each theme, with the
         * accent foreground in place of normal.
         */
        @get:Composable

        val tertiaryButtonLabel: TextStyle
            get() = secondaryButtonLabel.copy(color = Colors.Foregrounds.accent)

        @get:Composable

        val ctaLabel1: TextStyle
            get() {
                // ctaLabel1 is Bold and underlined in both themes; the brand branch takes body1's
                // 17sp/24sp, and the other sets 16sp/24sp itself.
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            textDecoration = TextDecoration.Underline
                        )
                }
            }

        @get:Composable

        val ctaLabel2: TextStyle
            get() {
                // Non-brand ctaLabel2 copies ctaLabel1, so it inherits Bold and the underline and
                // overrides the size to 14sp/20sp. The brand branch takes body2's 15sp/20sp and
                // sets Bold and the underline itself.
                return if (isBrandRefreshThemeApplied()) {
                    body2.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
                } else {
                    ctaLabel1
                        .copy(
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        )
                }
            }

        @get:Composable

        val largeAmountInput: TextStyle
            get() {
                // largeAmountInput is Bold 40sp/40sp in the brand theme and Bold 60sp/64sp
                // otherwise; keyboardButtonLabel derives from it.
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 40.sp,
                            lineHeight = 40.sp
                        )
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 60.sp,
                            lineHeight = 64.sp
                        )
                }
            }

        /**
         * keyboardButtonLabel overrides size and line height to 28sp/32sp in both themes and keeps
         * Bold from largeAmountInput. Only the font family, letter spacing and font padding from
         * defaultText differ between the themes.
         */
        @get:Composable

        val keyboardButtonLabel: TextStyle
            get() = largeAmountInput.copy(
                fontSize = 28.sp,
                lineHeight = 32.sp
            )

        /**
         * Inverted variant of [headline1] style.
         */
        val headline1Inverse
            /**
             * The type is inferred from inverted, which returns TextStyle. Each Inverse style
             * keeps the source style's metrics for the active theme and only swaps the colour to
             * onStrong.
             */
            @Composable get() = headline1.inverted

        /**
         * Inverted variant of [headline2] style.
         */
        val headline2Inverse
            @Composable get() = headline2.inverted

        /**
         * Inverted variant of [headline3] style.
         */
        val headline3Inverse
            @Composable get() = headline3.inverted

        /**
         * Inverted variant of [headline4] style.
         */
        val headline4Inverse
            @Composable get() = headline4.inverted

        /**
         * Inverted variant of [body1] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )

        /**
         * The Deprecated annotation above applies to this property despite the blank line. Call
         * sites compile with a warning and can be rewritten to the ReplaceWith expression with its
         * listed imports, while the getter still returns body1 in the onStrong colour.
         */
        val body1Inverse
            @Composable get() = body1.inverted

        /**
         * Inverted variant of [body1Highlight] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight"
            )
        )

        /**
         * Keeps body1Highlight's weight split, SemiBold in the brand theme and Bold otherwise, and
         * then applies onStrong.
         */
        val body1HighlightInverse
            @Composable get() = body1Highlight.inverted

        /**
         * Inverted variant of [body2] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )

        /**
         * Keeps body2's per-theme size and line height, 15sp/20sp or 14sp/20sp, and only changes
         * the colour to onStrong.
         */
        val body2Inverse
            @Composable get() = body2.inverted

        /**
         * Inverted variant of [badgeLabel] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )

        /**
         * Keeps badgeLabel's per-theme metrics, including the 0.25sp letter spacing in the
         * non-brand branch, and changes only the colour.
         */
        val badgeLabelInverse
            @Composable get() = badgeLabel.inverted

        private val TextStyle.inverted: TextStyle
            @Composable get() = copy(color = Colors.Foregrounds.onStrong)

        /**
         * Follows the inverted pattern with the success foreground; every attribute except
         * color comes from the receiver style.
         */
        private val TextStyle.success: TextStyle
            @Composable get() = copy(color = Colors.Foregrounds.success)

        /**
         * Swaps in the subtle foreground; body1Subtle, body2Subtle, captionSubtle and both subtle
         * strikethrough styles go through it.
         */
        private val TextStyle.subtle: TextStyle
            @Composable get() = copy(color = Colors.Foregrounds.subtle)

        /**
         * error maps to the danger foreground; there is no separate error colour token in this
         * file.
         */
        private val TextStyle.error: TextStyle
            @Composable get() = copy(color = Colors.Foregrounds.danger)

        private val TextStyle.highlight: TextStyle
            get() = copy(fontWeight = FontWeight.Bold)
    }

    // Text styles of the theme; most styles have a separate variant for the brand refresh theme.

    /**
     * Typography definitions of [CircuitUi] library.
     * It describes text styles that will be used for [CircuitUi] components.
     */
}

