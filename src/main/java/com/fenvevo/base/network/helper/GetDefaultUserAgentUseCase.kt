package com.fenvevo.base.network.helper

import javax.inject.Inject

/** The platform's default HTTP user agent (the http.agent system property), empty when unset. */
class GetDefaultUserAgentUseCase @Inject constructor() {
    operator fun invoke(): String = System.getProperty("http.agent").orEmpty()
}
