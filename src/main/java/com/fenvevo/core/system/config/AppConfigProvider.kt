/*
 * Implements ConfigProvider by copying build-time flags from BuildConfiguration at construction,
 * reading the tablet flag from a boolean resource, and deriving the Register Plus check from the
 * device model. These values are fixed once the object is built; only the background flag changes
 * afterwards, through setAppInBackground.
 */
package com.fenvevo.core.system.config

import android.content.Context
import android.os.Build

import com.fenvevo.designbase.R

import javax.inject.Inject

class AppConfigProvider @Inject constructor(
    buildConfiguration: BuildConfiguration,
    context: Context,
) : ConfigProvider {

    override val applicationId: String = buildConfiguration.applicationId
    override val isInternalBuild: Boolean = buildConfiguration.isInternalBuild
    override val areEnvironmentChangesAllowed = buildConfiguration.areEnvironmentChangesAllowed
    override val defaultEnvironment = buildConfiguration.defaultEnvironment
    override val areAppDistributionUpdatesEnabled =
        buildConfiguration.areAppDistributionUpdatesEnabled
    override val isTablet: Boolean = context.resources.getBoolean(R.bool.isTablet)
    /**
     * Needs isRegisterApp and a Build.MODEL of exactly "Register+" or "RegisterPlus"; the match
     * is case-sensitive.
     */
    override val isRegisterPlus = isRegisterApp && isRegisterPlusModel()

    private fun isRegisterPlusModel() = Build.MODEL == "Register+" ||
            Build.MODEL == "RegisterPlus"

    /**
     * Plain field with no synchronization; it holds the last value passed to setAppInBackground
     * and is false until the first call.
     */
    private var appInBackground = false

    override val isAppInBackground: Boolean
        get() = appInBackground

    override fun setAppInBackground(isInBackground: Boolean) {
        appInBackground = isInBackground
    }
}
