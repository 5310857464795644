package com.fenvevo.loyalty.ui

/** Draws the loyalty widget of the success screen. */
interface LoyaltyWidgetFactory
