package com.fenvevo.core.featureflag.local

/**
 * The local feature flags: stored under [featureName], on by default for [byDefault] builds.
 */
enum class FeatureFlagConfiguration(
    val featureName: String,
    val byDefault: EnabledForBuilds,
    val shouldRestartAfterChange: Boolean,
) {
    TECHNICAL_CHUCKER("technical_chucker", EnabledForBuilds.DEV_AND_DODO, true),
    BYPASS_SSL("bypass_ssl", EnabledForBuilds.NONE, true),
    SOLO_HYBRID_UPDATES("solo_hybrid_updates", EnabledForBuilds.NONE, false),
}
