/*
 * Holds typed log parameter values, each also exposing its text form as rawValue.
 */
package com.fenvevo.observabilitylib.core

sealed class LogParameterValue(val rawValue: String) {

    /**
     * Empty has no payload, and its rawValue is n/a.
     */
    object Empty : LogParameterValue("n/a")
    data class StringLiteral(val value: String) : LogParameterValue(value)
    /**
     * Non-string literals derive rawValue via toString, so IntLiteral(7) gives 7.
     */
    data class BooleanLiteral(val value: Boolean) : LogParameterValue(value.toString())
    data class IntLiteral(val value: Int) : LogParameterValue(value.toString())
    data class LongLiteral(val value: Long) : LogParameterValue(value.toString())
    data class FloatLiteral(val value: Float) : LogParameterValue(value.toString())
    data class DoubleLiteral(val value: Double) : LogParameterValue(value.toString())

}
