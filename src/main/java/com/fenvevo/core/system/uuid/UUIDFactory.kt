package com.fenvevo.core.system.uuid

import java.util.UUID

/**
 * Factory for UUIDs.
 */
interface UUIDFactory {
    /**
     * An interface lets tests supply predictable UUIDs in place of random ones.
     */
    fun randomUUID(): UUID
}
