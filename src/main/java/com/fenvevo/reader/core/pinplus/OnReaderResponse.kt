package com.fenvevo.reader.core.pinplus

import com.fenvevo.reader.core.model.ReaderResponse

/** Receives the reader's reply to a command. */
fun interface OnReaderResponse {
    fun onReaderResponse(response: ReaderResponse)
}
