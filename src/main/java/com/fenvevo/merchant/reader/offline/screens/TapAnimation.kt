package com.fenvevo.merchant.reader.offline.screens

import com.fenvevo.base.network.serverdriven.cube.model.Screen

/** The tap-card animation screen that a payment started on the device (offline or mobile-initiated) opens with. */
object TapAnimation {
    val screen = Screen()
}
