/*
 * Reports whether a security patch update succeeded or failed, with no details.
 */
package com.fenvevo.merchant.reader.offline.callbacks

interface SecurityPatchUpdateCallback {
    fun onSuccess()
    fun onFailure()
}
