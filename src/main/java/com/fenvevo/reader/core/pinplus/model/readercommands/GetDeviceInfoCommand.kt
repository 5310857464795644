/*
 * Builds the payload for a device-information request. The module and command id are followed by a
 * hex string of requested tags, converted to bytes and wrapped by
 * SecppUtils.assembleUnprotectedMessage.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.pinplus.util.SecppUtils
import com.fenvevo.reader.core.utils.HexUtils

internal class GetDeviceInfoCommand(tags: String?, callback: OnReaderResponse)
    : BaseReaderCommand(ReaderCommandType.DeviceInfo, callback) {
    val payload: ByteArray

    companion object {
        private const val MODULE_ID_AND_COMMAND_ID = "0101"
        const val GET_DEVICE_INFO_TAGS = "C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0DF1FDF20"
    }

    init {
        // Null and empty tags both fall back to GET_DEVICE_INFO_TAGS. Any other string is passed
        // to stringToBytes unchanged after the ids.
        val arrangedTags = when {
            tags != null -> if (tags.isNotEmpty()) tags else GET_DEVICE_INFO_TAGS
            else -> GET_DEVICE_INFO_TAGS
        }
        this.payload = SecppUtils.assembleUnprotectedMessage(HexUtils.stringToBytes(MODULE_ID_AND_COMMAND_ID + arrangedTags))
    }

}
