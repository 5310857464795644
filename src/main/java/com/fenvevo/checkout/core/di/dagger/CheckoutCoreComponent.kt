package com.fenvevo.checkout.core.di.dagger

/** The checkout core module's view of the reader graph; it declares no provisions of its own. */
interface CheckoutCoreComponent
