/*
 * Shows onboarding slides in a paged dialog with next and previous buttons, a page indicator and a
 * toolbar close action. onCreateDialog inflates the binding and wraps its root in an AlertDialog.
 * onCreateView then returns that same root, so the binding must already exist when it runs.
 * onViewCreated wires up the pager, the buttons and the callbacks, and each page change updates
 * the next button's text and the previous button. Pressing next on the last slide reports finish
 * and closes the dialog. The toolbar close action reports dismissal and closes it.
 */
package com.fenvevo.designlib.circuitui.components

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupOnboardingPaginationBinding
import com.fenvevo.designlib.circuitui.models.OnboardingSlide

/**
 * The defaults give the no-argument constructor that the fragment manager recreates the dialog
 * with; such a dialog has lost its slides and callbacks, and closes (onViewCreated).
 */
class SumUpOnboardingPaginationDialog(
    internal val onboardingSlides: List<OnboardingSlide> = emptyList(),
    private val onNextStepButtonClicked: (Int) -> Unit = {},
    private val onFinishButtonClicked: () -> Unit = {},
    private val onDismissDialogClicked: () -> Unit = {},
    private val animate: Boolean = false,
    cancelable: Boolean = true
) : DialogFragment(){

    // Assigned only in onCreateDialog, and reading it before that throws.
    private lateinit var binding: SumupOnboardingPaginationBinding
    // Lazy because resources can only be read once the fragment is attached, which is the case by
    // onCreateDialog.
    private val isTablet: Boolean by lazy {
        resources.getBoolean(R.bool.isTablet)
    }

    init {
        isCancelable = cancelable
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        // DialogFragment builds the dialog before it asks for the content view, so the binding
        // assigned in onCreateDialog is ready here.
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SumupOnboardingPaginationBinding.inflate(LayoutInflater.from(context))
        // Tablets get a rounded-corner dialog and other devices a full-screen one.
        val theme =
            if (isTablet) {
                R.style.SumUpRoundedCornersDialog
            } else {
                R.style.SumUpFullScreenDialog
            }
        return AlertDialog.Builder(requireContext(), theme)
            .setView(binding.root)
            .create()
    }

    fun show(manager: FragmentManager) {
        // The class name is the fragment tag, so every instance shares one tag.
        super.show(manager, SumUpOnboardingPaginationDialog::class.java.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing here, before initUI runs, keeps the code from indexing an empty slide list.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        if (animate) {
            setupScreenAnimation()
        }
        initUI()
    }

    private fun setupScreenAnimation() {
        dialog?.window?.attributes?.windowAnimations = R.style.SumUpOnboardingDialogAnimation
    }

    private fun initUI() {
        val context = requireContext()
        val onboardingPagerAdapter = SumUpOnboardingPaginationAdapter(context, onboardingSlides)

        val fadeInAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
        // This reads slide 0, so an empty onboardingSlides list throws IndexOutOfBoundsException.
        binding.btnNext.text = onboardingSlides[0].buttonText
        binding.onboardingPager.apply {
            adapter = onboardingPagerAdapter
            if (animate) {
                animation = fadeInAnimation
            }
            // Keeps the button text and the previous button in sync with the current page
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    binding.btnNext.text = onboardingSlides[position].buttonText
                    setPreviousButtonVisibility(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        binding.indicator.attachToViewPager(binding.onboardingPager)

        binding.btnNext.setOnClickListener {
            nextStep()
        }

        binding.btnPrevious.setOnClickListener {
            previousStep()
        }

        // Only this path calls onDismissDialogClicked, so a back-press or outside-touch cancel
        // does not report through it.
        binding.toolbar.setNavigationOnClickListener {
            onDismissDialogClicked()
            dismiss()
        }
    }

    private fun previousStep() {
        // On the first page the button does nothing.
        if (binding.onboardingPager.currentItem > 0) {
            binding.onboardingPager.currentItem = binding.onboardingPager.currentItem - 1
        }
    }

    private fun nextStep() {
        val currentPagePosition = binding.onboardingPager.currentItem
        // The callback gets the index before the move. With 3 slides, pressing next on page 2
        // reports 2, then calls onFinishButtonClicked and dismisses.
        onNextStepButtonClicked(currentPagePosition)
        if (currentPagePosition == onboardingSlides.size - 1) {
            onFinishButtonClicked()
            dismiss()
        } else {
            binding.onboardingPager.currentItem = currentPagePosition + 1
        }
    }

    // This is only called from onPageSelected, so before the first page change the buttons keep
    // their layout state. Page 0 hides previous and stretches next to full width, and any other
    // page shows previous and lets next wrap its text.
    internal fun setPreviousButtonVisibility(position:Int){
        when (position){
            0 -> {
                binding.btnPrevious.animate().alpha(0.1f).setDuration(1000)
                binding.btnPrevious.visibility = View.GONE
                binding.btnNext.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            }
            else -> {
                binding.btnPrevious.animate().alpha(1.0f).setDuration(1000)
                binding.btnPrevious.visibility = View.VISIBLE
                binding.btnNext.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            }
        }
    }
}
