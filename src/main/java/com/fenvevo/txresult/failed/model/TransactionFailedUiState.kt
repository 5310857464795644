package com.fenvevo.txresult.failed.model

import com.fenvevo.txresult.api.model.ButtonAction
import com.fenvevo.txresult.api.model.IconType

/** What the failed screen shows; the icon animation is dropped once it has played. */
data class TransactionFailedUiState(
    val title: String = "",
    val message: String = "",
    val amount: String? = null,
    val primaryButton: ButtonAction? = null,
    val secondaryButton: ButtonAction? = null,
    val animation: IconType? = null,
)
