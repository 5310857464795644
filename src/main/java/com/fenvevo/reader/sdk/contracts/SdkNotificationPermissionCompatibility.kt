package com.fenvevo.reader.sdk.contracts

import com.fenvevo.base.common.permission.NotificationPermissionCompatibility
import javax.inject.Inject

class SdkNotificationPermissionCompatibility @Inject constructor() : NotificationPermissionCompatibility
