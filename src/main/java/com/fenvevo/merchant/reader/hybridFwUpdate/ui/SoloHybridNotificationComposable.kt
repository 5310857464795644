/*
 * Shows firmware-update progress for a hybrid card reader as a neutral toast, driven by a stream
 * of update events. The composable collects the flow while the screen is at least started. It
 * turns each event into either a toast message or a caller-supplied callback, and stores the
 * result in one piece of state that the toast host reads. The setup function installs this
 * composable into a ComposeView.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.compose.component.SumUpNotificationToast
import com.fenvevo.designlib.circuitui.compose.component.SumUpNotificationToastHost
import com.fenvevo.designlib.circuitui.compose.component.SumUpNotificationToastState
import com.fenvevo.designlib.circuitui.models.SumUpNotificationToastStyle
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.hybridFwUpdate.model.SoloHybridEvent
import kotlinx.coroutines.flow.Flow

@Composable
fun SoloHybridNotificationComposable(
    eventsFlow: Flow<SoloHybridEvent>,
    onFallback: () -> Unit,
    onShowInstallDialog: () -> Unit,
    onShowLowBatteryDialog: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The current toast, or null when no toast should be shown; the collector below writes it and
    // the host reads it.
    var notificationState: SumUpNotificationToastState? by remember { mutableStateOf(null) }
    // Keyed on Unit, so the collector starts once when the composable enters composition and keeps
    // the eventsFlow and callbacks it first captured, even if new arguments are passed on
    // recomposition.
    LaunchedEffect (Unit) {
            eventsFlow
                .flowWithLifecycle(lifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { event ->
                    Log.v(("Collecting event: $event"))
                    // Exhaustive over the event enum; the callback events run their action inside
                    // the collector and yield no message. For example, DOWNLOAD_STARTED shows the
                    // updating text, then READY_TO_INSTALL calls onShowInstallDialog and leaves
                    // the state null.
                    val notificationMessage = when (event) {
                        SoloHybridEvent.DOWNLOAD_STARTED -> {
                            context.getString(R.string.sumup_update_solo_hybrid_updating)
                        }
                        SoloHybridEvent.REBOOTING_CARD_READER -> {
                            context.getString(R.string.sumup_update_solo_hybrid_card_reader_restarting_message)
                        }
                        SoloHybridEvent.FALL_BACK_TO_LEGACY_UPDATE_FLOW -> {
                            onFallback()
                            null
                        }
                        SoloHybridEvent.READY_TO_INSTALL -> {
                            onShowInstallDialog()
                            null
                        }
                        SoloHybridEvent.BATTERY_LEVEL_TOO_LOW_TO_INSTALL -> {
                            onShowLowBatteryDialog()
                            null
                        }
                        SoloHybridEvent.DOWNLOADING, SoloHybridEvent.IDLE -> {
                            null
                        }
                    }

                    // Events without a message clear the current notification
                    notificationState = notificationMessage?.let {
                        SumUpNotificationToastState(
                            description = it,
                            style = SumUpNotificationToastStyle.Neutral
                        )
                    }
                }
    }
    // Recomposes whenever notificationState changes; the empty trailing lambda gives the host no
    // other content.
    SumUpNotificationToastHost(state = notificationState, notificationToast = { SumUpNotificationToast(state = it) }) {}
}

/**
 * Calling setContent again on the same view replaces the previous composition, which also restarts
 * event collection.
 */
fun setUpSoloHybridNotificationComposable(
    notificationView: ComposeView,
    soloHybridUpdateEvents: Flow<SoloHybridEvent>,
    onFallback: () -> Unit,
    onShowInstallDialog: () -> Unit,
    onShowLowBatteryDialog: () -> Unit
) {
        notificationView.setContent {
            SoloHybridNotificationComposable(
                soloHybridUpdateEvents,
                onFallback,
                onShowInstallDialog,
                onShowLowBatteryDialog
            )
    }
}
