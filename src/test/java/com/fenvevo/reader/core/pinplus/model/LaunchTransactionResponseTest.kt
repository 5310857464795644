package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.reader.core.model.ReaderResponse
import com.fenvevo.reader.core.utils.HexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTransactionResponseTest {

    @Test
    fun readsTheNestedTagsOfTheTransactionDisposition() {
        // F1 (constructed) holds card status DF11, KSN DF13 and the outcome summary FF11 (constructed),
        // which holds outcome C1, CVM C2, BIN 9F0C and the 3-byte tag DF810C (kernel id).
        val frame = HexUtils.stringToBytes(
            "002601" + "011F0000" + "0020" +
                "F11E" + "DF11022000" + "DF1302AABB" +
                "FF1111" + "C10100" + "C20104" + "9F0C03123456" + "DF810C0102",
        )
        val response = LaunchTransactionResponse().apply { invoke(ReaderResponse(frame)) }

        assertTrue(response.isStatusOkay)
        assertEquals("123456", response.cardBin)
        assertEquals(4.toByte(), response.cvm)
        assertTrue(response.isOfflineApproved)
        // The init reply ends with the kernel id written back as a TLV: length 0005, DF810C 01 02.
        assertTrue(HexUtils.bsToString(response.initTrxResponse).endsWith("AABB0005DF810C0102"))
    }
}
