package com.fenvevo.reader.core.pinplus.model

/** SecPP status word of the enter-tip reply. */
enum class EnterTipCommandStatusCode(val status: Int) {
    OK(0x0000),
    COMMAND_ABORTED(0xFFE0),
    TIMEOUT(0xFFFE),
    GENERIC_ERROR(0xFF00),
}

object EnterTipCommandStatusCodeHelper {
    /** The code of a status word; an unknown word is GENERIC_ERROR. */
    fun getStatusCode(status: Int): EnterTipCommandStatusCode =
        EnterTipCommandStatusCode.values().find { it.status == status } ?: EnterTipCommandStatusCode.GENERIC_ERROR
}
