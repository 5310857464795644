/*
 * Build tiers for which a feature flag defaults to enabled.
 */
package com.fenvevo.core.featureflag.local

enum class EnabledForBuilds {
    NONE,
    DEV,
    DEV_AND_DODO,
    DEV_DODO_AND_KIWI,
    ALL,
}
