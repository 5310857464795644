package com.fenvevo.identity.login.observability

/** Traces the steps of an authentication flow; callers read no members yet. */
interface LoginTracer
