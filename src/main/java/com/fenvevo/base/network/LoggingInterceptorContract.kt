package com.fenvevo.base.network

/** The host's HTTP logging setup; callers read no members yet. */
interface LoggingInterceptorContract
