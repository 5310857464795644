package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.LoginFlowTracker
import javax.inject.Inject

class StubLoginFlowTracker @Inject constructor() : LoginFlowTracker
