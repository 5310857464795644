package com.fenvevo.base.common.permission

import javax.inject.Inject

/** Runtime-permission checks of the printing and Bluetooth paths. */
class PermissionUtils @Inject constructor()
