package com.fenvevo.loyalty.model

/** The merchant's loyalty settings. */
data class Settings(val value: Value) {
    enum class Value { ON, OFF, ENFORCED, UNAVAILABLE }
}
