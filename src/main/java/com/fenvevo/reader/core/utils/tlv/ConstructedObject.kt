package com.fenvevo.reader.core.utils.tlv

/** A TLV object whose value is itself a run of TLV objects ([valueVector]). */
class ConstructedObject(tag: ByteArray, value: ByteArray) : TlvObj(tag, value) {
    val valueVector: List<TlvObj> = Parser.parse(value, 0)
}
