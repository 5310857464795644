package com.fenvevo.base.analytics.di.dagger

/** The base network module's view of the reader graph; it declares no provisions of its own. */
interface BaseNetworkComponent
