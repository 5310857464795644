/*
 * Builds a notification dialog whose look and text come from abstract members supplied by
 * subclasses. onCreateView picks one of four layouts by modal type and makes the window
 * transparent and title-less. onViewCreated then binds the views, fills in the text and wires both
 * buttons, and can reduce the footer to one button. That one-button choice comes from
 * setSingleActionModal and is read only in onViewCreated, so it must be set before the view is
 * created.
 */
package com.fenvevo.designlib.circuitui.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SingleActionModal
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalActionListener
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalType
import com.fenvevo.designlib.circuitui.utils.ViewUtils

abstract class SumUpNotificationModal : DialogFragment() {

    private lateinit var image: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var primaryButton: SumUpButton
    private lateinit var secondaryButton: SumUpButton
    private lateinit var scrollView: ScrollView
    private lateinit var divider: View
    /**
     * Stays null unless setSingleActionModal is called, and then both buttons keep their layout
     * defaults.
     */
    private var singleActionModal: SingleActionModal? = null

    abstract val imageDrawable: Drawable?
    abstract val titleText: String
    abstract val descriptionText: String?
    abstract val primaryButtonText: String
    abstract val primaryButtonAction: SumUpNotificationModalActionListener
    abstract val secondaryButtonText: String
    abstract val secondaryButtonAction: SumUpNotificationModalActionListener
    abstract val notificationModalType: SumUpNotificationModalType

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Used as a value, so every enum constant must map to a layout. Each layout must contain
        // every id looked up in onViewCreated, because requireViewById throws if one is missing.
        val contentView = when (notificationModalType) {
            SumUpNotificationModalType.HORIZONTAL -> {
                R.layout.sumup_notification_modal_hotizontal
            }
            SumUpNotificationModalType.VERTICAL -> {
                R.layout.sumup_notification_modal_vertical
            }
            SumUpNotificationModalType.HORIZONTAL_DESTRUCTIVE -> {
                R.layout.sumup_notification_modal_horizontal_destructive
            }
            SumUpNotificationModalType.VERTICAL_DESTRUCTIVE -> {
                R.layout.sumup_notification_modal_vertical_destructive
            }
        }
        // A transparent window lets the layout's own background show instead of the default dialog
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature must run before the window's content is set, which is why it is called
        // here rather than later.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // When container is null, the inflated layout root itself is returned.
        return inflater.inflate(contentView, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        image = view.requireViewById(R.id.notification_modal_image)
        title = view.requireViewById(R.id.notification_modal_title)
        description = view.requireViewById(R.id.notification_modal_description)
        primaryButton = view.requireViewById(R.id.sumup_notification_modal_positive_button)
        secondaryButton = view.requireViewById(R.id.sumup_notification_modal_negative_button)
        scrollView = view.requireViewById(R.id.sumup_notification_modal_scroll_view)
        divider = view.requireViewById(R.id.sumup_notification_modal_divider)
        imageDrawable?.let {
            image.setImageDrawable(it)
        }
        title.text = titleText
        // A null description is removed entirely. Zeroing its margins as well as hiding it keeps
        // its spacing out of the layout.
        descriptionText?.let {
            description.text = it
        } ?: run {
            val params = description.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            description.layoutParams = params
            description.visibility = View.GONE
        }
        primaryButton.text = primaryButtonText
        secondaryButton.text = secondaryButtonText
        // The listener's action runs first and the dialog is dismissed after it, for both buttons.
        primaryButton.setOnClickListener {
            primaryButtonAction.onAction()
            dismiss()
        }
        secondaryButton.setOnClickListener {
            secondaryButtonAction.onAction()
            dismiss()
        }
        // The divider is shown only while the content can still scroll further down
        val viewTreeObserver = scrollView.viewTreeObserver
        // canScrollVertically(1) checks the downward direction. Layout passes catch changes in
        // content size, and scroll events catch the user moving the content.
        viewTreeObserver.addOnGlobalLayoutListener {
            ViewUtils.visible(divider, scrollView.canScrollVertically(1))
        }
        viewTreeObserver.addOnScrollChangedListener {
            ViewUtils.visible(divider, scrollView.canScrollVertically(1))
        }
        // For example, PRIMARY keeps the primary button visible with zero margins and hides the
        // secondary one. SECONDARY does the reverse. Exactly one button remains.
        singleActionModal?.let {
            if (it == SingleActionModal.PRIMARY) {
                val params = primaryButton.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                primaryButton.layoutParams = params
                primaryButton.visibility = View.VISIBLE
            } else {
                primaryButton.visibility = View.GONE
            }
            if (it == SingleActionModal.SECONDARY) {
                val params = secondaryButton.layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                secondaryButton.layoutParams = params
                secondaryButton.visibility = View.VISIBLE
            } else {
                secondaryButton.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // Forces the registered global layout listeners to run once more, recomputing the
        // divider's visibility before the view is torn down.
        scrollView.viewTreeObserver.dispatchOnGlobalLayout()
        super.onDestroyView()
    }

    /**
     * Returns this so the call can be chained.
     */
    fun setSingleActionModal(singleAction: SingleActionModal): SumUpNotificationModal {
        singleActionModal = singleAction
        return this
    }
}
