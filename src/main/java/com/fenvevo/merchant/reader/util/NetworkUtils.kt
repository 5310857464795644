package com.fenvevo.merchant.reader.util

import com.fenvevo.base.network.serverdriven.cube.model.Directive
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import javax.inject.Inject

class NetworkUtils @Inject constructor(private val environmentHandler: EnvironmentHandler) {

    /** Points the action at [url] when given, else at the current environment's URL of [api]. */
    fun setUrlsForRpcAction(action: rpcAction, api: Directive.Api, url: String?) {
        val environment = environmentHandler.currentEnvironment
        action.baseUrl = url ?: when (api) {
            Directive.Api.TXGW -> environment.apiUrl
            Directive.Api.TXGW_PINPLUS_READER -> environment.hardwareUrl
        }
    }
}
