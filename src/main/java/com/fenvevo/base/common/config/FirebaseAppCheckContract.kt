package com.fenvevo.base.common.config

/** The host's Firebase App Check setup; callers read no members yet. */
interface FirebaseAppCheckContract
