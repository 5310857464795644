package com.fenvevo.identity.login.observability

/** Reports the login flow's screens and results; callers read no members yet. */
interface LoginFlowTracker
