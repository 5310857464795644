package com.fenvevo.txresult.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A button of the failed screen: the host tells its actions apart by id. */
@Parcelize
data class ButtonAction(val id: String, val title: String) : Parcelable

enum class IconType { ERROR, WARNING }

enum class ErrorSoundType { CANCELLED, FAILED }
