/*
 * Parameter key strings for receipt analytics events. The string values are the keys actually
 * sent, so changing a value changes the tracked data.
 */
package com.fenvevo.merchant.reader.receipt

object Param {
    const val APP = "app"
    const val COMPONENT_NAME = "component_name"
    const val BUTTON_DESCRIPTION = "button_description"
    const val OPTION = "option"
    const val OPTION2 = "option2"
    const val OPTION3 = "option3"
    const val BUSINESS_FEATURE = "business_feature"
    const val BUSINESS_FLOW = "business_flow"
    const val VALUE = "value"
    const val SCREEN_NAME = "screen_name"
    const val DESTINATION = "destination"
}
