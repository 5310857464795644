/*
 * Drives the transaction-failed screen. updateScreenData fills a StateFlow of UI state and queues
 * a one-shot sound on a channel. The UI observes both flows and reports clicks and the end of the
 * animation back. When a CoffeeshopApi is bound, its transaction is reset on each button click and
 * on clearing.
 */
package com.fenvevo.txresult.failed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.android.logging.Log
import com.fenvevo.coffeeshop.api.CoffeeshopApi
import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.ButtonAction
import com.fenvevo.txresult.api.model.ErrorSoundType
import com.fenvevo.txresult.api.model.TransactionFailedScreenData
import com.fenvevo.txresult.failed.model.TransactionFailedUiState
import java.util.Optional
import javax.inject.Inject
import kotlin.jvm.optionals.getOrNull
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TransactionFailedViewModel(
  private val txResultApi: TxResultApi,
  private val coffeeshopApi: Optional<CoffeeshopApi>,
) : ViewModel() {

  private val _uiState = MutableStateFlow(TransactionFailedUiState())
  val uiState = _uiState.asStateFlow()

  /**
   * A default channel makes send suspend until a collector takes the effect, and each effect
   * reaches one collector, so a sound is not replayed the way state is.
   */
  private val _effect = Channel<Effect>()
  val effect = _effect.receiveAsFlow()

  sealed class Effect {
    data object PlayCancelledSound : Effect()
    data object PlayFailedSound : Effect()
  }

  fun updateScreenData(screenData: TransactionFailedScreenData?) {
    if (screenData != null) {
      // A null totalAmount gives a null amount, which clears any amount shown before.
      val totalAmount = screenData.totalAmount?.let {
        LocalMoneyFormatUtils.formatAmount(it, screenData.currency)
      }
      updateUiState {
        copy(
          title = screenData.errorTitle,
          message = screenData.errorDescription,
          amount = totalAmount,
          primaryButton = screenData.primaryAction,
          secondaryButton = screenData.secondaryAction,
        )
      }
      screenData.errorSoundType?.let {
        playSoundEffect(it)
      }
    } else {
      Log.w("No transaction failed screen data provided!")
    }
  }

  private fun playSoundEffect(soundType: ErrorSoundType) {
    viewModelScope.launch {
      // Only CANCELLED maps to the cancelled sound; every other type plays the failed sound.
      when (soundType) {
        ErrorSoundType.CANCELLED -> _effect.send(Effect.PlayCancelledSound)
        else -> _effect.send(Effect.PlayFailedSound)
      }
    }
  }

  private fun updateUiState(reducer: TransactionFailedUiState.() -> TransactionFailedUiState) {
    // update may rerun the reducer when another write races it, so reducers must stay free of side
    // effects.
    _uiState.update { it.reducer() }
  }

  fun buttonClicked(buttonAction: ButtonAction) = viewModelScope.launch {
    // The reset runs before the event is sent; with no CoffeeshopApi bound, only the event goes
    // out.
    coffeeshopApi.getOrNull()?.resetTransaction()
    txResultApi.sendEvent(TxResultScreenEvent.TxFailedActionEvent(buttonAction))
  }

  fun onAnimationPlayed() {
    // The failure animation runs only once per screen
    updateUiState { copy(animation = null) }
  }

  override fun onCleared() {
    // NonCancellable replaces the scope's job, so the reset still runs while the scope is being
    // cancelled.
    viewModelScope.launch(NonCancellable) {
      coffeeshopApi.getOrNull()?.resetTransaction()
    }
    super.onCleared()
  }

  class TransactionFailedViewModelFactory @Inject constructor(
    private val txResultApi: TxResultApi,
    private val coffeeshopApi: Optional<CoffeeshopApi>,
  ) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
      TransactionFailedViewModel(txResultApi, coffeeshopApi) as T
  }
}
