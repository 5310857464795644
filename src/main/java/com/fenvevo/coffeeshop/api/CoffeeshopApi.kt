package com.fenvevo.coffeeshop.api

/** The optional coffee-shop feature of the host app (absent in the SDK). */
interface CoffeeshopApi
