/*
 * Declares a file-private screen name string, visible only inside this file.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin

private const val SCREEN_NAME_FOR_LOGS = "sso_login"
