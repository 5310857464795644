package com.fenvevo.txresult.success.model

/**
 * The available layouts of the transaction success buttons.
 */
enum class ButtonLayout {
    FROM_XML,
    HORIZONTAL,
    VERTICAL,
}
