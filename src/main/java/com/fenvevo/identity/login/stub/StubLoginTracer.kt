package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.LoginTracer
import javax.inject.Inject

class StubLoginTracer @Inject constructor() : LoginTracer
