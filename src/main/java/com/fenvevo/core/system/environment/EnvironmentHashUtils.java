/*
 * Adds a string's hashCode to acc, then multiplies; int overflow wraps.
 */
package com.fenvevo.core.system.environment;

public final class EnvironmentHashUtils {
    public static int combineHashScaled(String str, int acc, int multiplier) {
        return (str.hashCode() + acc) * multiplier;
    }
}
