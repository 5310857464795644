/*
 * Firmware download stages, each carrying the lowercase name logged as the step tag.
 */
package com.fenvevo.merchant.reader.monitoring.reader

sealed class Step(val name: String) {
    object Success : Step("success")
    object Failed : Step("failed")
    object Start : Step("start")
}
