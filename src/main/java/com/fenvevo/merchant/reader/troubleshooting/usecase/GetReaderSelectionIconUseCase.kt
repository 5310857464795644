/*
 * Maps each reader type to the drawable shown for it in reader selection. The when is an
 * exhaustive expression with no else branch, so any new reader type fails to compile until it gets
 * an image.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import javax.inject.Inject

internal class GetReaderSelectionIconUseCase @Inject constructor() {
    operator fun invoke(reader: Reader.Type): Int =
        when (reader) {
            Reader.Type.AIR -> R.drawable.reader_selection_air
            Reader.Type.AIR_LITE -> R.drawable.reader_selection_air_lite
            Reader.Type.THREE_G -> R.drawable.reader_selection_three_g
            Reader.Type.SOLO -> R.drawable.reader_selection_solo
            // The three PIN_PLUS variants share one image.
            Reader.Type.PIN_PLUS, Reader.Type.PIN_PLUS_LITE, Reader.Type.PIN_PLUS_CLESS -> R.drawable.reader_selection_pin_plus
            Reader.Type.SOLO_UL -> R.drawable.reader_selection_solo_lite
        }
}
