/*
 * Reads typed values out of an OrderModel's pass-through parameter map.
 */
@file:JvmName("OrderModelExtensionsKt")

package com.fenvevo.checkout.core.extensions

import com.fenvevo.base.network.serverdriven.cube.model.Params
import com.fenvevo.checkout.core.OrderModel

/**
 * Parses through Double, so "3.0" yields 3 and "2.9" truncates to 2. A missing or non-numeric
 * entry yields null.
 */
internal fun OrderModel.getInstallments(): Int? = passThroughParams[Params.PassThroughKey.INSTALLMENTS]
    ?.toString()
    ?.toDoubleOrNull()
    ?.toInt()

internal fun OrderModel.getProcessAs(): String? = passThroughParams[Params.PassThroughKey.PROCESS_AS]?.toString()
