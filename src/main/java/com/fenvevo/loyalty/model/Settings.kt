package com.fenvevo.loyalty.model

/** The merchant's loyalty settings. */
data class Settings(val value: Value) {
    enum class Value { ENABLED, DISABLED, UNAVAILABLE }
}
