package com.fenvevo.merchant.reader.models

/** A setting toggle shown at the head of the card reader page. */
data class CardReaderPageToggleHeaderItem(
    val title: String,
    val description: String,
    val isToggledOn: Boolean,
    val isVisible: Boolean,
    val canToggleSetting: Boolean,
)
