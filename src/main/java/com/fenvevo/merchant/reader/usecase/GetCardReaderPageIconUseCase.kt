/*
 * Picks the home-screen drawable resource id for a reader type.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.Reader.Type.AIR
import com.fenvevo.merchant.reader.models.Reader.Type.AIR_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_CLESS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO_UL
import com.fenvevo.merchant.reader.models.Reader.Type.THREE_G

import javax.inject.Inject

internal class GetCardReaderPageIconUseCase @Inject constructor() {

    /**
     * The when has no else, so it must cover every Reader.Type, and a new type fails to compile
     * until it is given a drawable here.
     */
    fun invoke(reader: Reader.Type): Int = when (reader) {
        SOLO -> R.drawable.solo_homescreen
        AIR -> R.drawable.air_homescreen
        THREE_G -> R.drawable.three_g_homescreen
        // All three PIN_PLUS variants share one image.
        PIN_PLUS, PIN_PLUS_LITE, PIN_PLUS_CLESS -> R.drawable.pin_plus_homescreen
        AIR_LITE -> R.drawable.air_lite_homescreen
        SOLO_UL -> R.drawable.solo_ul_homescreen
    }
}
