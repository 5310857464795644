package com.fenvevo.base.common.permission

import android.content.Context

/** Which permissions the host asks for. */
interface PermissionManagerContract {
    fun shouldRequestFineLocation(context: Context): Boolean
}
