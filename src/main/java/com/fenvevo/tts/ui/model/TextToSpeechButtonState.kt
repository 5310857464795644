package com.fenvevo.tts.ui.model

import android.os.Parcelable
import com.fenvevo.tts.api.model.AbortReason
import com.fenvevo.tts.api.model.TextToSpeechStatus
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmStatic

/**
 * Parcelable so the state can be written into saved instance state.
 */
sealed interface TextToSpeechButtonState : Parcelable {

    /**
     * Button is disabled
     */
    @Parcelize
    data object Disabled : TextToSpeechButtonState

    /**
     * Button should trigger the start of the text-to-speech engine.
     */
    @Parcelize
    data object EntryPoint : TextToSpeechButtonState

    /**
     * Button should show a loading indicator while the text-to-speech engine is preparing its stream or [progress]% of
     * it has already been conveyed to the merchant.
     */
    @Parcelize
    data class Playing(val progress: Int) : TextToSpeechButtonState

    /**
     * Button should allow the merchant to replay the content that has been previously spoken by the text-to-speech
     * engine.
     */
    @Parcelize
    data object Replay : TextToSpeechButtonState

    companion object {
        /**
         * Map [TextToSpeechStatus] to [TextToSpeechButtonState]
         */
        @JvmStatic
        fun fromTextToSpeechStatus(textToSpeechStatus: TextToSpeechStatus): TextToSpeechButtonState {
            return when (textToSpeechStatus) {
                is TextToSpeechStatus.Aborted -> when {
                    // Only a user interruption keeps replay available. Engine shutdown, a queueing
                    // failure or an engine that never started disables the button.
                    textToSpeechStatus.reason == AbortReason.SPEAKING_INTERRUPTED -> Replay
                    else -> Disabled
                }

                TextToSpeechStatus.Finished -> Replay
                // Preparing is shown as Playing at 0% so the loading indicator appears before the
                // first progress update.
                TextToSpeechStatus.Preparing -> Playing(progress = 0)
                is TextToSpeechStatus.Speaking -> Playing(progress = textToSpeechStatus.progress)
            }
        }
    }
}
