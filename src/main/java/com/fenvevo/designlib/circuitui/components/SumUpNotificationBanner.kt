/*
 * A card-style banner view that inflates its own layout, applies shape and elevation defaults,
 * then reads its XML attributes once in init and passes them through the same public setters
 * callers use later. Most setters change one child view's content and visibility together, so a
 * null or empty value hides that part. Child views are found lazily by id, which works only after
 * the inflation in init. A banner style recolors the background, the text and the dismiss icon
 * together.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicator
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorSize
import com.fenvevo.designlib.circuitui.components.tier.SumUpTierIndicatorType
import com.fenvevo.designlib.circuitui.extensions.getAttrColor
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import com.fenvevo.designlib.circuitui.models.SumUpNotificationBannerStyle
import com.fenvevo.designlib.circuitui.models.getButtonTypeFromIndex
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpNotificationBanner @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialCardView(context, attributes, defStyleAttr) {

    /**
     * Lookups run without synchronization, so these views are meant for the UI thread only. The
     * first access must come after inflate in init, or requireViewById throws.
     */
    private val tierIndicator: SumUpTierIndicator by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_tier_indicator) }
    private val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_title) }
    private val bodyView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_body) }
    private val imageView: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_image) }
    private val frameLayout: FrameLayout by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_frame_layout) }
    private val ctaButton: SumUpButton by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_cta_button) }
    private val dismissButton: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireViewById(R.id.notification_banner_dismiss) }

    /**
     * Mapped one-to-one onto SumUpButtonType in setButtonType.
     */
    enum class ButtonType {
        PRIMARY, SECONDARY, TERTIARY
    }

    init {
        // Must run before setupViews, because every setter reaches its child view through the lazy
        // lookups above.
        inflate(context, R.layout.sumup_notification_banner, this)
        strokeWidth = 0
        elevation = 0F
        radius = ViewUtils.obtainDimenAttributeValueInPx(context, R.attr.circuitUi_tokens_corner_radius_Kilo)
        // With a defStyleRes of 0, defaults beyond the XML attributes come only from the theme
        // through defStyleAttr.
        val typedArray =
            context.theme.obtainStyledAttributes(
                attributes,
                R.styleable.SumUpNotificationBanner,
                defStyleAttr,
                0,
            )
        setupViews(typedArray)
        // Recycled only after setupViews has finished reading; the array can't be used after this.
        typedArray.recycle()
    }

    fun setTitle(title: CharSequence?) {
        titleView.isVisible = !title.isNullOrEmpty()
        titleView.text = title
    }

    fun setDescription(description: CharSequence?) {
        bodyView.isVisible = !description.isNullOrEmpty()
        bodyView.text = description
    }

    fun setButtonTitle(buttonTitle: String?) {
        ctaButton.isVisible = !buttonTitle.isNullOrEmpty()
        ctaButton.text = buttonTitle
    }

    fun setImage(@DrawableRes imageResourceId: Int) {
        // Hidden for id 0, and also whenever the isSmallScreen boolean resource is true, even
        // though the image is still set. Passing 0 to setImageResource clears the image.
        imageView.isVisible = imageResourceId != 0 && !resources.getBoolean(R.bool.isSmallScreen)
        imageView.setImageResource(imageResourceId)
    }

    /**
     * Replaces any earlier custom view. Nothing in this class hides the frame again once it has
     * been shown.
     */
    fun setView(view: View) {
        frameLayout.run {
            removeAllViews()
            addView(view)
            isVisible = true
        }
    }

    fun setButtonType(type: ButtonType) {
        val buttonType =
            when (type) {
                ButtonType.PRIMARY -> SumUpButtonType.PRIMARY
                ButtonType.SECONDARY -> SumUpButtonType.SECONDARY
                ButtonType.TERTIARY -> SumUpButtonType.TERTIARY
            }
        ctaButton.setType(buttonType)
    }

    fun setButtonAction(action: () -> Unit) {
        ctaButton.setOnClickListener { action() }
    }

    fun setBannerStyle(style: SumUpNotificationBannerStyle) {
        // Colors are resolved from theme attributes of this view's context, so they follow the
        // active theme.
        setCardBackgroundColor(context.getAttrColor(style.backgroundColorAttrRes))
        context.getAttrColor(style.contentColorAttrRes).let {
            titleView.setTextColor(it)
            bodyView.setTextColor(it)
            dismissButton.setColorFilter(it)
        }
    }

    fun setDismissable(isBannerDismissable: Boolean) {
        dismissButton.isVisible = isBannerDismissable
    }

    fun setDismissButtonAction(action: () -> Unit) {
        dismissButton.setOnClickListener { action() }
    }

    fun setTierIndicator(
        type: SumUpTierIndicatorType?,
        size: SumUpTierIndicatorSize = SumUpTierIndicatorSize.S,
    ) {
        // A null type hides the indicator but leaves its previous type and size assigned.
        if (type != null) {
            tierIndicator.type = type
            tierIndicator.size = size
            tierIndicator.isVisible = true
        } else {
            tierIndicator.isVisible = false
        }
    }

    private fun setupViews(attributes: TypedArray) {
        val bannerStyle =
            SumUpNotificationBannerStyle.from(
                attributes.getInt(R.styleable.SumUpNotificationBanner_sumupNotificationBannerStyle, 0),
            )
        setBannerStyle(bannerStyle)
        setTitle(attributes.getString(R.styleable.SumUpNotificationBanner_sumupTitle))
        setDescription(attributes.getString(R.styleable.SumUpNotificationBanner_sumupDescription))
        // Sets the type directly from the attribute index. The public setButtonType instead goes
        // through the ButtonType enum.
        ctaButton.setType(getButtonTypeFromIndex(attributes.getInt(R.styleable.SumUpNotificationBanner_sumupButtonType, 0)))
        // setButtonTitle runs only for non-null text. Without this attribute, the button keeps
        // whatever visibility the inflated layout gave it.
        attributes.getString(R.styleable.SumUpNotificationBanner_sumupNotificationBannerActionText)
            ?.let { setButtonTitle(it) }
        setImage(attributes.getResourceId(R.styleable.SumUpNotificationBanner_sumupImage, 0))
        val shouldShowDismissButton = attributes.getBoolean(R.styleable.SumUpNotificationBanner_sumupNotificationBannerIsDismissable, false)
        setDismissable(shouldShowDismissButton)

        val tierIndicatorType =
            attributes.getInt(R.styleable.SumUpNotificationBanner_tierIndicatorType, -1)
        val type: SumUpTierIndicatorType? =
            when (tierIndicatorType) {
                0 -> SumUpTierIndicatorType.Plus
                else -> null
            }

        val tierIndicatorSize =
            attributes.getInt(R.styleable.SumUpNotificationBanner_tierIndicatorSize, -1)
        val sizes = SumUpTierIndicatorSize.entries
        // The index is checked against the declared enum entries. For example, 1 picks the second
        // declared size, while -1 or an index past lastIndex falls back to S.
        val size =
            if (tierIndicatorSize in 0..sizes.lastIndex) {
                sizes.elementAt(tierIndicatorSize)
            } else {
                SumUpTierIndicatorSize.S
            }
        setTierIndicator(type, size)
    }
}
