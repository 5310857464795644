/*
 * Shows the screen for a successful transaction and keeps it in sync with the view model's state.
 * onAttach injects the dependencies. onViewCreated then wires click listeners to view-model
 * actions, starts collecting state and events while the view is STARTED, and passes the argument
 * data to the view model. It also starts printing setup, the stripe animation and the success
 * sound. Each emitted state is drawn by a fixed series of update helpers, each owning one part of
 * the layout. onPause cancels auto printing and the Done countdown, and onStop hands the
 * fiscalization journal to the view model.
 */
package com.fenvevo.txresult.success

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.repeatOnLifecycle
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.ui.extensions.viewBinding
import com.fenvevo.core.ui.extensions.viewScope
import com.fenvevo.designlib.circuitui.components.text.SumUpDisplayText
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.loyalty.ui.LoyaltyWidgetFactory
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.AndroidTerminalTransactionSoundPlayer
import com.fenvevo.txresult.api.TransactionResultFragment
import com.fenvevo.txresult.api.di.dagger.TxResultDaggerHandler
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.databinding.FragmentTransactionSuccessBinding
import com.fenvevo.txresult.success.extensions.switchToHorizontalButtonLayout
import com.fenvevo.txresult.success.extensions.switchToVerticalButtonLayout
import com.fenvevo.txresult.success.model.ButtonLayout
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.LoyaltyInfo
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.util.adjustLayout
import java.util.Optional
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlin.jvm.optionals.getOrNull

class TransactionSuccessFragment : TransactionResultFragment(R.layout.fragment_transaction_success) {

    @Inject
    lateinit var configProvider: ConfigProvider

    @Inject
    lateinit var loyaltyWidgetFactory: LoyaltyWidgetFactory

    @Inject
    lateinit var viewModelFactory: TransactionSuccessViewModel.TransactionSuccessViewModelFactory

    @Inject
    lateinit var soundPlayerOptional: Optional<AndroidTerminalTransactionSoundPlayer>

    /**
     * Resolves to null when no player was injected. A player that is also a
     * DefaultLifecycleObserver is added to the fragment lifecycle only on first access, which
     * happens inside playSuccessSound. Lifecycle registration replays the events up to the current
     * state, so the player still sees the earlier steps.
     */
    private val soundPlayer by lazy {
        soundPlayerOptional.getOrNull()?.also {
            if (it is DefaultLifecycleObserver) {
                lifecycle.addObserver(it)
            }
        }
    }

    private val binding by viewBinding(FragmentTransactionSuccessBinding::bind)

    /**
     * Lazy so that viewModelFactory, injected in onAttach, exists before the first read.
     * ViewModelProvider returns the instance already held in this fragment's store if there is
     * one.
     */
    private val viewModel: TransactionSuccessViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[TransactionSuccessViewModel::class.java]
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before any lateinit field or viewModel is touched, and every later callback
        // relies on it.
        TxResultDaggerHandler.txResultInternalComponent.inject(this)
    }

    /**
     * Stops work that should not continue while the screen is paused: the automatic print job and
     * the Done-button countdown.
     */
    override fun onPause() {
        super.onPause()
        viewModel.cancelAutoPrinting()
        viewModel.stopProgressCountdown()
    }

    override fun onStop() {
        // The view model is called before super.onStop, while the fragment is still in the started
        // state.
        viewModel.handleFiscalizationEventJournal()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()
        setupObservers()
        requireActivity().adjustLayout()

        // Screen data may be null if the argument is missing; the null is still passed to the view
        // model.
        val screenData = requireArguments().getParcelable<TransactionSuccessScreenData>(SCREEN_DATA)
        viewModel.updateScreenData(screenData)
        viewModel.handlePrintingSetup()
        handleFragmentResult()

        val totalAmount = screenData?.totalAmount
        // The animation is skipped only when an amount exists and is negative. For example, an
        // amount of -5.00 has signum -1, so there is no animation and updateSuccessIcon shows the
        // cash icon instead. Missing data or an amount of 0 still animates.
        if (screenData == null || totalAmount == null || totalAmount.signum() != -1) {
            startSuccessStripeAnimation()
        }

        playSuccessSound()
    }

    private fun playSuccessSound() {
        // Runs in viewScope, so it is cancelled with the view; with no player injected nothing
        // plays.
        viewScope.launch {
            soundPlayer?.playSuccessSound()
        }
    }

    private fun handleFragmentResult() {
        // Registered on the parent's manager but tied to this fragment's lifecycle; a back-press
        // result stops the Done countdown.
        parentFragmentManager.setFragmentResultListener("key_result_back_pressed", this) { _, _ ->
            viewModel.stopProgressCountdown()
        }
    }

    /**
     * Runs before observers start, so the progress bar max is set before any state animates it.
     * The max is in milliseconds, matching the seconds × 1000 target in setProgressAnimate.
     * btnShowQrCode is nullable because some layouts omit it.
     */
    private fun setupViews() = with(binding.notificationAndButtons) {
        btnDone.setOnClickListener { viewModel.dismiss() }
        btnPrint.setOnClickListener { viewModel.printReceipt() }
        btnPrintGiftCard.setOnClickListener { viewModel.printGiftCards() }
        btnSendReceipt.setOnClickListener { viewModel.openSendReceiptScreen() }
        btnShowQrCode?.setOnClickListener { viewModel.openQrCodeScreen() }
        toastNotification.onDismissClickedListener = { viewModel.notificationDismissed() }
        progressBar.max = viewModel.getMaxProgressMillis()
    }

    private fun setupObservers() {
        viewScope.launch {
            // Collection restarts each time the view reaches STARTED and is cancelled when it
            // stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.observeUiState { handleNewUiState(it) }
                viewModel.observeUiStateEvents { handleUiStateEvent(it) }
            }
        }
    }

    /**
     * Each helper updates its own views; the order matters only where two helpers touch the same
     * view, and none shown here do.
     */
    private fun handleNewUiState(uiState: TransactionSuccessUiState) = with(binding) {
        updateSuccessIcon(uiState)
        updateTransactionInfo(this, uiState)
        updateButtonLayout(this, uiState)
        updatePrintButton(this, uiState)
        updatePrintGiftCardButton(this, uiState)
        updateQrCodeButton(this, uiState)
        updateNotification(this, uiState)
        updateDoneButton(this, uiState)
        updateLoyaltyLayout(this, uiState)
    }

    // The permission request event is currently ignored
    private fun handleUiStateEvent(event: TransactionSuccessUiEvent) = when (event) {
        TransactionSuccessUiEvent.RequestBluetoothPermissionEvent -> Unit
    }

    private fun updateSuccessIcon(uiState: TransactionSuccessUiState) {
        // Only negative amounts change the icon; otherwise the image keeps whatever the stripe
        // animation set.
        if (uiState.isAmountNegative) {
            val cashSuccessIcon = if (configProvider.isRegisterApp) {
                R.drawable.sumup_ic_tx_cash_1
            } else {
                R.drawable.sumup_ic_tx_cash_2
            }
            binding.ivSuccess.setImageDrawable(AppCompatResources.getDrawable(requireContext(), cashSuccessIcon))
        }
    }

    private fun startSuccessStripeAnimation() {
        // Seven frames at 100 ms each play for 700 ms, after a 200 ms start delay. A frame whose
        // drawable cannot be loaded is skipped.
        val frames = listOf(
            R.drawable.sumup_ic_tx_success_frame_1,
            R.drawable.sumup_ic_tx_success_frame_2,
            R.drawable.sumup_ic_tx_success_frame_3,
            R.drawable.sumup_ic_tx_success_frame_4,
            R.drawable.sumup_ic_tx_success_frame_5,
            R.drawable.sumup_ic_tx_success_frame_6,
            R.drawable.sumup_ic_tx_success_frame_7,
        )

        val animationDrawable = AnimationDrawable()
        frames.forEach { frameRes ->
            AppCompatResources.getDrawable(requireContext(), frameRes)?.let { frame ->
                animationDrawable.addFrame(frame, FRAME_DURATION_MILLIS)
            }
        }
        // One-shot playback stops on the last frame instead of looping.
        animationDrawable.isOneShot = true

        binding.ivSuccess.setImageDrawable(animationDrawable)
        binding.ivSuccess.postDelayed(INITIAL_DELAY_DURATION_MILLIS.toLong()) {
            animationDrawable.start()
        }
    }

    private fun updateTransactionInfo(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // Negative amounts show the money to give back as cash: the leading minus is stripped, so
        // "-5.00" becomes "5.00". The amount and details views are hidden.
        if (uiState.isAmountNegative) {
            binding.apply {
                tvTransactionSuccessful.setText(getString(
                    R.string.sumup_successful_transaction_give_cash,
                    uiState.totalAmount.removePrefix("-")
                ))
                tvTransactionSuccessful.textSize = SumUpTextSize.Headline.M
                tvAmount.isVisible = false
                tvDetails.isVisible = false
            }
        } else {
            binding.tvAmount.setText(uiState.totalAmount)
            binding.tvAmount.adjustTextSize()

            (uiState.cashInfo as? CashInfo.CashPaymentInfo)?.let { cashInfo ->
                binding.tvDetails.text = getString(
                    R.string.sumup_txresult_cash_result_info,
                    cashInfo.cashPaid,
                    cashInfo.cashBack
                )
                binding.tvDetails.isVisible = true
            }

            // Written after the cash text, so when both cash and tip info exist the tip text wins.
            uiState.tipInfo?.let { tipInfo ->
                binding.tvDetails.text = getString(
                    R.string.sumup_txresult_tip_result_info,
                    tipInfo.tipAmount
                )
                binding.tvDetails.isVisible = true
            }

            // Hidden only when both are null. A non-payment CashInfo with no tip leaves the
            // details view as the previous state left it.
            if (uiState.cashInfo == null && uiState.tipInfo == null) {
                binding.tvDetails.isVisible = false
            }
        }
    }

    private fun SumUpDisplayText.adjustTextSize() {
        // Text size shrinks with length. Nine characters give L, 12 give M, and 15 or more give S.
        // Null text counts as 0.
        when (text?.length ?: 0) {
            in 0..10 -> textSize = SumUpTextSize.Display.L
            in 11..14 -> textSize = SumUpTextSize.Display.M
            else -> textSize = SumUpTextSize.Display.S
        }
    }

    private fun updateButtonLayout(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // Any other value leaves the current button arrangement unchanged.
        when (uiState.buttonLayout) {
            ButtonLayout.HORIZONTAL -> binding.switchToHorizontalButtonLayout(uiState.showPrintButton)
            ButtonLayout.VERTICAL -> binding.switchToVerticalButtonLayout()
            else -> Unit
        }
    }

    private fun updatePrintButton(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        with(binding.notificationAndButtons.btnPrint) {
            isVisible = uiState.showPrintButton
            isEnabled = !uiState.printingInProgress
            // While printing, the "printing" label replaces the loyalty-dependent label.
            val labelRes = when {
                uiState.printingInProgress -> R.string.sumup_l10n_printing
                else -> when (uiState.loyaltyInfo) {
                    LoyaltyInfo.NotEnabled -> R.string.sumup_txresult_print_receipt
                    is LoyaltyInfo.Enabled -> R.string.sumup_print
                }
            }
            text = getString(labelRes)
        }
    }

    private fun updatePrintGiftCardButton(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // Some layouts lack the gift-card button, and then nothing is updated.
        val buttonPrintGiftCard = binding.notificationAndButtons.btnPrintGiftCard ?: return
        with(buttonPrintGiftCard) {
            isVisible = uiState.showPrintGiftCardButton
            isEnabled = !uiState.printingInProgress
            text = getString(R.string.sumup_txresult_print_gift_card)
        }
    }

    private fun updateQrCodeButton(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // An enabled loyalty program hides the QR button even when the state asks to show it.
        val isQrCodeButtonVisible = uiState.showQrCodeButton && when (uiState.loyaltyInfo) {
            LoyaltyInfo.NotEnabled -> true
            is LoyaltyInfo.Enabled -> false
        }
        binding.notificationAndButtons.btnShowQrCode?.isVisible = isQrCodeButtonVisible
    }

    private fun updateDoneButton(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // Without doneButtonInfo, the progress bar and Done title keep their previous values.
        val doneButtonViewState = uiState.doneButtonInfo ?: return
        with(binding.notificationAndButtons.progressBar) {
            isVisible = doneButtonViewState.progressEnabled
            setProgressAnimate(this, doneButtonViewState.progressSeconds)
            binding.notificationAndButtons.btnDone.text = getDoneButtonTitle(doneButtonViewState.isLastPaymentInSale)
        }
    }

    /**
     * Animates the progress bar linearly over one second to the given number of seconds.
     */
    private fun setProgressAnimate(progressBar: ProgressBar, progress: Int) {
        // Animates from the current progress to seconds × 1000. For example, 3 seconds targets
        // 3000 within the millisecond max.
        val animation =
            ObjectAnimator.ofInt(
                progressBar,
                "progress",
                progressBar.progress,
                progress * TimeUnit.SECONDS.toMillis(1).toInt()
            )
        animation.duration = TimeUnit.SECONDS.toMillis(1)
        // Auto-cancel stops an earlier progress animator on the same bar, so quick successive
        // states do not fight.
        animation.setAutoCancel(true)
        animation.interpolator = LinearInterpolator()
        animation.start()
    }

    private fun updateNotification(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) {
        // A null notification does not hide a toast already shown. If titleStringRes is null, the
        // previous title stays.
        uiState.transactionSuccessNotification?.let { notification ->
            with(binding.notificationAndButtons.toastNotification) {
                notification.titleStringRes?.let { title = getString(it) }
                description = getString(notification.messageStringRes)
                isVisible = true
            }
        }
    }

    private fun updateLoyaltyLayout(binding: FragmentTransactionSuccessBinding, uiState: TransactionSuccessUiState) =
        with(binding.loyaltyLayout) {
            when (uiState.loyaltyInfo) {
                LoyaltyInfo.NotEnabled -> {
                    isVisible = false
                    // An empty composition replaces any widget shown by an earlier Enabled state.
                    setContent { }
                }
                is LoyaltyInfo.Enabled -> {
                    isVisible = true
                    setContent {
                        // The widget's callback dismisses the screen, the same as the Done button.
                        loyaltyWidgetFactory.LoyaltyWidget(
                            rewardStructure = uiState.loyaltyInfo.rewardStructure,
                            signUpPromotion = uiState.loyaltyInfo.signupPromotion,
                            reward = uiState.loyaltyInfo.reward,
                            receiptImageUrl = uiState.loyaltyInfo.receiptImageUrl,
                            callback = { viewModel.dismiss() },
                        )
                    }
                }
            }
        }

    private fun getDoneButtonTitle(isLastPaymentInSale: Boolean): String {
        // Any payment that is not the last in the sale gets the next-payment label.
        val titleRes = if (isLastPaymentInSale) {
            R.string.sumup_btn_done
        } else {
            R.string.sumup_tx_successful_next_payment
        }
        return getString(titleRes)
    }

    companion object {

        private const val SCREEN_DATA = "screen_data"
        private const val FRAME_DURATION_MILLIS = 100
        private const val INITIAL_DELAY_DURATION_MILLIS = 200

        /**
         * Stores the data under SCREEN_DATA, which onViewCreated reads back from the arguments.
         */
        fun newInstance(
            transactionSuccessScreenData: TransactionSuccessScreenData
        ) = TransactionSuccessFragment().apply {
            arguments = bundleOf(
                SCREEN_DATA to transactionSuccessScreenData
            )
        }
    }
}
