package com.fenvevo.merchant.reader.events

import com.fenvevo.base.network.serverdriven.cube.model.Screen

/** Starts an offline transaction on the device with [screen] and the reader's saved crypto header. */
class InitiateOfflineTransactionEvent(val screen: Screen, val cryptoHeader: String?)

/** Starts a mobile-initiated payment with [screen] and the reader's saved crypto header. */
class StartMobileInitiatedPaymentEvent(val screen: Screen, val cryptoHeader: String?)
