// Stand-ins for the SDK's USB card-reader plug-and-play (controller, its toast helper and the connect use
// case): card readers are devices that are not rebuilt, so no USB reader is ever plugged in to connect.
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import com.fenvevo.core.featureflag.local.FeatureUtils
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import javax.inject.Inject

class UsbPlugAndPlayController @Inject constructor(
    featureUtils: FeatureUtils,
    configProvider: ConfigProvider,
    soloUsbIdentifier: SoloUsbIdentifier,
    toastHelper: UsbPlugAndPlayToastHelper,
    connectUSBCardReaderUseCase: ConnectUSBCardReaderUseCase,
    checkUsbPermissionsUseCase: CheckUsbPermissionsUseCase,
    dispatcher: CoroutinesDispatcherProvider,
) : UsbPlugAndPlay

class UsbPlugAndPlayToastHelper @Inject constructor(context: Context, dispatcher: CoroutinesDispatcherProvider)

class ConnectUSBCardReaderUseCase @Inject constructor()
