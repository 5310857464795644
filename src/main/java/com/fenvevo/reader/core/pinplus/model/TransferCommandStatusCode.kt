package com.fenvevo.reader.core.pinplus.model

/** SecPP status word of a transfer command reply. */
enum class TransferCommandStatusCode(val status: Int) {
    OK(0x0000),
    GENERIC_ERROR(0xFF00),
}
