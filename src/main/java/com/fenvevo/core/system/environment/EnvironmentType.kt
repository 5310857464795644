/*
 * Enumerates the selectable environments; @Keep stops code shrinking from removing or renaming the
 * constants.
 */
package com.fenvevo.core.system.environment

import androidx.annotation.Keep

@Keep
enum class EnvironmentType {
    PRODUCTION,
    STAGING,
    THETA,
    CUSTOM
}
