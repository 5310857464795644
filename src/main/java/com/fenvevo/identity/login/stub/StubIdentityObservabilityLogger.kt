package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.IdentityObservabilityLogger
import javax.inject.Inject

class StubIdentityObservabilityLogger @Inject constructor() : IdentityObservabilityLogger
