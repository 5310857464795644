// Stand-in for the reader core's card-reader device type: card readers are devices that are not rebuilt;
// only its id type is named (by PinPlusReaderDevice's factory).
package com.fenvevo.reader.core.Devices

class CardReaderDevice {
    class DeviceId(val id: String)
}
