/*
 * Utterances are kept in a concurrent map keyed by identifier. The engine's callbacks look up or
 * remove entries, so an utterance ends at most once, through onDone, onStop or clearCallbacks.
 */
package com.fenvevo.tts.implementation

import android.speech.tts.UtteranceProgressListener
import com.fenvevo.tts.api.model.AbortReason
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's progress listener: turns its events for each registered utterance into progress
 * (percent of the text spoken) and an end, then forgets the utterance.
 */
internal class SpeakProgressListener : UtteranceProgressListener() {
    private class Entry(val textLength: Int, val callback: SingleUtteranceProgressCallback)

    private val callbacks = ConcurrentHashMap<String, Entry>()

    fun registerCallback(identifier: String, textLength: Int, callback: SingleUtteranceProgressCallback) {
        /**
         * A repeated identifier replaces the earlier entry, which then never ends.
         */
        callbacks[identifier] = Entry(textLength, callback)
    }

    fun unregisterCallback(identifier: String) {
        callbacks.remove(identifier)
    }

    /** Ends every registered utterance with the reason. */
    fun clearCallbacks(reason: AbortReason) {
        // Copies the keys first; a null from remove skips any entry another callback already
        // ended.
        callbacks.keys.toList().forEach { callbacks.remove(it)?.callback?.onAborted(reason) }
    }

    override fun onStart(utteranceId: String) {
        callbacks[utteranceId]?.callback?.onProgress(0)
    }

    override fun onRangeStart(utteranceId: String, start: Int, end: Int, frame: Int) {
        val entry = callbacks[utteranceId] ?: return
        // Zero length skips progress instead of dividing by zero; for example, end 25 of length 50
        // gives 50.
        if (entry.textLength > 0) entry.callback.onProgress(end * 100 / entry.textLength)
    }

    override fun onDone(utteranceId: String) {
        callbacks.remove(utteranceId)?.callback?.onDone()
    }

    override fun onStop(utteranceId: String, interrupted: Boolean) {
        // Any stop, interrupted or not, reports SPEAKING_INTERRUPTED.
        callbacks.remove(utteranceId)?.callback?.onAborted(AbortReason.SPEAKING_INTERRUPTED)
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String) {
        // Reads without removing, so the entry stays until a later end event or clearCallbacks
        // removes it.
        callbacks[utteranceId]?.callback?.onError()
    }
}
