package com.fenvevo.base.common.permission

/** The host's handling of the notification permission; callers read no members yet. */
interface NotificationPermissionCompatibility
