package com.fenvevo.txresult.success.model

/**
 * The available layouts of the transaction success buttons.
 */
internal enum class ButtonLayout {
    FROM_XML,
    HORIZONTAL,
    VERTICAL,
}
