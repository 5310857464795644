package com.fenvevo.core.system.config

/**
 * AppConfigProvider reads these once at construction and does not use applicationVersionName.
 */
class BuildConfiguration(
    val applicationId: String,
    val applicationVersionName: String,
    val isInternalBuild: Boolean,
    val areEnvironmentChangesAllowed: Boolean,
    val defaultEnvironment: String,
    val areAppDistributionUpdatesEnabled: Boolean,
)
