/*
 * A closed set of three reader command kinds, each a singleton object.
 */
package com.fenvevo.reader.core.model

sealed class ReaderCommandType {
    object DeviceInfo : ReaderCommandType()
    object Tip : ReaderCommandType()
    object Transfer : ReaderCommandType()
}
