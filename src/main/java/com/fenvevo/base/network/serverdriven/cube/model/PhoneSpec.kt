package com.fenvevo.base.network.serverdriven.cube.model

import com.fenvevo.base.network.serverdriven.cube.CountryValidationRule

/** The server's phone number rules for the merchant: those of its own country. */
class PhoneSpec(val localCountry: CountryValidationRule)
