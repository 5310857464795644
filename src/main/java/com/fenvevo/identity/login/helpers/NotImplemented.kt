package com.fenvevo.identity.login.helpers

import kotlin.properties.ReadOnlyProperty

/** A property the identity model does not back: every read gives what [default] returns. */
internal fun <T> notImplemented(default: () -> T) = ReadOnlyProperty<Any?, T> { _, _ -> default() }
