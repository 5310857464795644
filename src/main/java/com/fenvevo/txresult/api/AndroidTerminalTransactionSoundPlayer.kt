package com.fenvevo.txresult.api

/** Plays the result sounds on Android payment terminals; other hosts bind none. */
interface AndroidTerminalTransactionSoundPlayer {
    suspend fun playSuccessSound()
}
