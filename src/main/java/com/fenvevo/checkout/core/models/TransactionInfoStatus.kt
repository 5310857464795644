/*
 * Two-state transaction outcome whose toString returns its string value; from maps a success flag
 * onto a state.
 */
package com.fenvevo.checkout.core.models

enum class TransactionInfoStatus(val value: String) {
    SUCCESSFUL(value = "SUCCESSFUL"),
    FAILED(value = "FAILED"),
    ;

    override fun toString(): String = value

    companion object {
        fun from(isSuccess: Boolean): TransactionInfoStatus {
            return if (isSuccess) {
                SUCCESSFUL
            } else {
                FAILED
            }
        }
    }
}
