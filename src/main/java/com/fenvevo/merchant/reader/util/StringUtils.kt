/*
 * Splits each version at its dots into integers, then compares them part by part, padding the
 * shorter one with zeros.
 */
package com.fenvevo.merchant.reader.util

/** Compares reader software versions of dotted numeric parts ("3.3.25.3"); an absent or unreadable one is lowest. */
object StringUtils {

    /**
     * Null for a null version or for any part that is not an integer, e.g. "3.x.1"; the early
     * return leaves the whole map.
     */
    private fun parts(version: String?): List<Int>? =
        version?.split('.')?.map { it.toIntOrNull() ?: return null }

    fun isGreaterOrEqualToSoftwareVersion(referenceVersion: String, currentVersion: String?): Boolean {
        // An unreadable reference also gives false, so isLessThanSoftwareVersion returns true for
        // it.
        val reference = parts(referenceVersion) ?: return false
        val current = parts(currentVersion) ?: return false
        for (i in 0 until maxOf(reference.size, current.size)) {
            // Missing parts count as 0: "3.3" against "3.3.0" gives diff 0 throughout and returns
            // true. "3.4" against reference "3.3.25" stops at diff 1 and returns true.
            val diff = current.getOrElse(i) { 0 } - reference.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return true
    }

    fun isLessThanSoftwareVersion(referenceVersion: String, currentVersion: String?): Boolean =
        !isGreaterOrEqualToSoftwareVersion(referenceVersion, currentVersion)

    /**
     * Compares the part lists exactly, so "3.3" and "3.3.0" differ here. When the first version is
     * unreadable, this falls back to plain string equality.
     */
    fun areBothSemanticVersionsEqual(first: String?, second: String?): Boolean =
        parts(first)?.let { it == parts(second) } ?: (first == second)
}
