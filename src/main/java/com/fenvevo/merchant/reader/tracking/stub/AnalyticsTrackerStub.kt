/*
 * An injectable Analytics whose four methods each return Unit without acting. Events, params, the
 * user id and user or super properties passed in are all dropped.
 */
package com.fenvevo.merchant.reader.tracking.stub

import android.os.Bundle
import com.fenvevo.analyticskit.Analytics
import javax.inject.Inject

/** The SDK sends no analytics of its own. */
class AnalyticsTrackerStub @Inject constructor() : Analytics {
    /**
     * params may be null or filled; it is ignored either way.
     */
    override fun trackEvent(eventName: String, params: Bundle?) = Unit
    override fun setUserID(userId: String?) = Unit
    override fun setUserProperty(name: String, value: String?) = Unit
    override fun setSuperProperties(properties: Bundle) = Unit
}
