/*
 * Declares how the app looks up, switches and observes the active backend Environment. The flow is
 * the observable source, and the other members read it synchronously. The default getters build
 * URLs from the current environment.
 */
package com.fenvevo.core.system.environment

import kotlinx.coroutines.flow.StateFlow

interface EnvironmentHandler {

    val environmentUpdateFlow: StateFlow<Environment?>

    @Deprecated("synchronous access to Environment is deprecated, use environmentUpdateFlow instead")
    val currentEnvironment: Environment

    val savedEnvironment: String
        @Deprecated("synchronous access to Environment is deprecated, use environmentUpdateFlow instead")
        get

    val customEnvironments: Map<String, Environment>?

    fun getEnvironment(environmentKey: String): Environment

    fun setEnvironment(environmentKey: String)

    /**
     * This joins strings directly, so dashboardUrl must end with a slash. A dashboardUrl ending in
     * "/" yields that URL followed by "reset_password".
     */
    val resetPasswordUrl: String
        get() = currentEnvironment.dashboardUrl + "reset_password"

    fun environmentType(): EnvironmentType?

    val cookieAuthWhiteListedUrls: Array<String>
        get() = arrayOf(
            currentEnvironment.dashboardUrl,
            currentEnvironment.shopUrl
        )

    val shopBaseUrl: String

    /**
     * This also relies on apiUrl ending with a slash before "api/0.1/" is appended.
     */
    val apiBaseUrl: String
        get() = (currentEnvironment.apiUrl + "api/0.1/")
}
