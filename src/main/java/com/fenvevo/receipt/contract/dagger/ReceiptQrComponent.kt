/*
 * Dependency accessor interface for receipt QR code: each method hands out one dependency that the
 * implementing component supplies, namely config, user details, the environment handler or the
 * observability wrapper.
 */
package com.fenvevo.receipt.contract.dagger

import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.receipt.contract.ReceiptObservabilityWrapper

interface ReceiptQrComponent {

    fun configProvider(): ConfigProvider

    fun getUserDetailsProvider(): UserDetailsProvider

    fun getEnvironmentHandler(): EnvironmentHandler

    fun receiptObservabilityWrapper(): ReceiptObservabilityWrapper
}
