package com.fenvevo.base.common.config.model

/**
 * This separates the version name from its suffix.
 */
private const val VERSION_NAME_SUFFIX_DELIMITER = "-"
