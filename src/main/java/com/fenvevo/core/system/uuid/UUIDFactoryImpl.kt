/*
 * Supplies random version 4 UUIDs from java.util.UUID behind the injectable UUIDFactory interface.
 */
package com.fenvevo.core.system.uuid

import java.util.UUID
import javax.inject.Inject

class UUIDFactoryImpl @Inject constructor() : UUIDFactory {
    override fun randomUUID(): UUID = UUID.randomUUID()
}
