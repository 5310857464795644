/*
 * An injectable UserPropertiesHandler whose two methods both do nothing, so no properties are set.
 */
package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.tracking.UserPropertiesHandler
import javax.inject.Inject

class UserPropertiesHandlerStub @Inject constructor() : UserPropertiesHandler {
    override fun trackUserProperties() = Unit
    override fun setSuperProperties() = Unit
}
