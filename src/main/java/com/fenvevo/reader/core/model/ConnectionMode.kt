package com.fenvevo.reader.core.model

/** How a card reader is connected. */
enum class ConnectionMode {
    BLUETOOTH_SMART,
    CABLE,
}
