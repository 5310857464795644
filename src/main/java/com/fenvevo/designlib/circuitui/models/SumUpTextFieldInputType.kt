package com.fenvevo.designlib.circuitui.models

/**
 * Indexes 0 to 6 map in order; any other index, including negatives, falls back to TEXT.
 */
public fun getSumUpTextFieldInputTypeFromIndex(index: Int): SumUpTextFieldInputType = when (index) {
    0 -> SumUpTextFieldInputType.TEXT
    1 -> SumUpTextFieldInputType.PASSWORD
    2 -> SumUpTextFieldInputType.EMAIL
    3 -> SumUpTextFieldInputType.PHONE
    4 -> SumUpTextFieldInputType.NUMBER
    5 -> SumUpTextFieldInputType.NUMBER_DECIMAL
    6 -> SumUpTextFieldInputType.PASSWORD_NUMBER
    else -> SumUpTextFieldInputType.TEXT
}

/** The kinds of input a text field takes, in the order of its XML attribute's indexes. */
public enum class SumUpTextFieldInputType { TEXT, PASSWORD, EMAIL, PHONE, NUMBER, NUMBER_DECIMAL, PASSWORD_NUMBER }
