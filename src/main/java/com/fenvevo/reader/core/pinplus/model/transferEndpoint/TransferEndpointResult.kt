/*
 * Parses a BER-TLV reader response into a transfer endpoint result. fromTlvObj accepts only a
 * constructed object and looks only at its first child. A 0xC0 child yields NoEndpointInfo with
 * its raw value bytes. Any other child must itself be constructed; its 0xC1, 0xC2 and 0xE2
 * children fill a TransferEndpointInfo. Everything else gives null, and a log line is written when
 * an object is not constructed.
 */
package com.fenvevo.reader.core.pinplus.model.transferEndpoint

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.utils.HexUtils
import com.fenvevo.reader.core.utils.tlv.ConstructedObject
import com.fenvevo.reader.core.utils.tlv.TlvObj

/**
 * Represents the result of a tranfer endpoint read/resume operation.
 */
sealed class TransferEndpointResult {

    /**
     * Result without endpoint information; only carries the status returned by the reader.
     */
    data class NoEndpointInfo(val status: ByteArray) : TransferEndpointResult()

    /*
        Result containing the endpoint status structure.
     */
    data class TransferEndpointInfo(
        /*
            Identifier of the endpoint (tag 0xC1).
         */
        val endpointId: ByteArray?,
        /*
            Execution status of the endpoint (tag 0xC2).
         */
        val status: ByteArray?,
        /*
            Optional endpoint info data (tag 0xE2).
         */
        val endpointInfo: ByteArray?
    ) : TransferEndpointResult() {
        /**
         * Renders the byte fields as hex through HexUtils, because the default data-class toString
         * would print only array identities.
         */
        override fun toString() = buildString {
            append("endpointId = ${HexUtils.bsToString(endpointId)}, ")
            append("status =${HexUtils.bsToString(status)}, ")
            append("endpointInfo = ${HexUtils.bsToString(endpointInfo)}")
        }.run {
            "TransferEndpointInfo($this)"
        }
    }

    companion object {
        // BER TLV tags
        private const val TAG_ENDPOINT_ID = 0xC1
        private const val TAG_EXECUTION_STATUS = 0xC2
        private const val TAG_ENDPOINT_INFO_DATA = 0xE2
        private const val TAG_ENDPOINT_STATUS = 0xC0

        @JvmStatic
        fun fromTlvObj(tlvObj: TlvObj): TransferEndpointResult? = when (tlvObj) {
            is ConstructedObject -> parseConstructedObject(tlvObj)
            else -> null.also {
                Log.i(
                    "Expecting transfer endpoint info TLV object, but got: $tlvObj"
                )
            }
        }

        /**
         * An empty constructed object yields null without logging, and children after the first
         * are ignored.
         */
        private fun parseConstructedObject(tlvObj: ConstructedObject) = if (
            tlvObj.valueVector.isEmpty()
        ) {
            null
        } else {
            tlvObj.valueVector.first().let {
                // Example: a first child tagged C0 with value 00 00 gives NoEndpointInfo(status =
                // 00 00).
                if (it.tagAsInteger == TAG_ENDPOINT_STATUS) {
                    NoEndpointInfo(
                        status = it.valueBytes
                    )
                } else {
                    parseEndpointInfo(it)
                }
            }
        }

        private fun parseEndpointInfo(endpointInfo: TlvObj): TransferEndpointResult? =
            if (endpointInfo is ConstructedObject) {
                var endpointId: ByteArray? = null
                var executionStatus: ByteArray? = null
                var infoData: ByteArray? = null

                // Unknown tags are skipped. If a tag repeats, the last occurrence wins, and a
                // missing tag leaves its field null.
                endpointInfo.valueVector.forEach { tlv ->
                    when (tlv.tagAsInteger) {
                        TAG_ENDPOINT_ID -> endpointId = tlv.valueBytes
                        TAG_EXECUTION_STATUS -> executionStatus = tlv.valueBytes
                        TAG_ENDPOINT_INFO_DATA -> infoData = tlv.valueBytes
                    }
                }

                // Built even when none of the three tags was present, so all three fields may be
                // null.
                TransferEndpointInfo(
                    endpointId = endpointId,
                    status = executionStatus,
                    endpointInfo = infoData
                )
            } else {
                Log.i("Expected a constructed object for transfer endpoint info, but got: $endpointInfo")
                null
            }
    }
}
