/*
 * Empty PermissionsProvider bound in the SDK; it overrides nothing.
 */
package com.fenvevo.identity.login.stub

import com.fenvevo.permissions.api.PermissionsProvider
import javax.inject.Inject

class StubPermissionsProvider @Inject constructor() : PermissionsProvider
