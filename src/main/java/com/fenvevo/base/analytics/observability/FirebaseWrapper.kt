package com.fenvevo.base.analytics.observability

/** Firebase (outside service) as the app sets it up; the SDK binds a no-op. */
interface FirebaseWrapper
