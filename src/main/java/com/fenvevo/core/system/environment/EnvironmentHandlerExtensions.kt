/*
 * Tells whether the stored environment key equals "production", ignoring case.
 */
package com.fenvevo.core.system.environment

val EnvironmentHandler.isProductionEnvironment: Boolean
    get() = savedEnvironment.equals("production", ignoreCase = true)
