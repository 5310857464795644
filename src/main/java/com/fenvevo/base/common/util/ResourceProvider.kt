/*
 * Wraps the application Context so injected classes can read booleans and strings without holding
 * an Activity.
 */
package com.fenvevo.base.common.util

import android.content.Context
import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Reads the app's resources, under the current configuration.
 */
class ResourceProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Resource lookups throw Resources.NotFoundException for an unknown id.
     */
    fun getBoolean(@BoolRes id: Int): Boolean = context.resources.getBoolean(id)

    fun getString(@StringRes id: Int): String = context.getString(id)
}
