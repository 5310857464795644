/*
 * Holds the data for one radio option; selected is the only var, so it can change after creation.
 * The secondary constructor fills the trailing icon with id 0, no content description and a
 * listener that does nothing.
 */
package com.fenvevo.designlib.circuitui.models

import android.view.View
import androidx.annotation.DrawableRes

public data class SumUpRadioItem(
    val id: String,
    val title: String,
    val description: String? = null,
    var selected: Boolean,
    @DrawableRes val trailingIconRes: Int,
    val trailingIconContentDescription: String?,
    val trailingIconClickedListener: (View, SumUpRadioItem) -> Unit,
) {
    // Item without a trailing icon.
    public constructor(
        id: String,
        title: String,
        description: String? = null,
        selected: Boolean,
    ) : this(id, title, description, selected, 0, null, { _, _ -> })
}
