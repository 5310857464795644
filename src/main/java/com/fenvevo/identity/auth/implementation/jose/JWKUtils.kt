package com.fenvevo.identity.auth.implementation.jose

import android.util.Base64
import java.math.BigInteger
import java.security.spec.EllipticCurve

/**
 * JWT specific utilities.
 */
internal object JWKUtils {

    /**
     * Encodes elliptic curve [coordinate] as a fixed-length octet string sized to the
     * curve's field.
     *
     * @param curve elliptic curve values.
     * @param coordinate value of the coordinate that needs encoding.
     * @return Base64 url safe representation of the [coordinate].
     */
    fun encodeCoordinate(curve: EllipticCurve, coordinate: BigInteger): String {
        // The fixed width keeps x and y the same length even when a coordinate has leading zero
        // bytes.
        return Base64.encodeToString(
            toOctetString(coordinate, curve.field.fieldSize),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
    }

    /**
     * Converts the argument to an octet sequence whose length, in octets, equals
     * the specified bit length ([desiredBitLength]). The sequence is big-endian.
     *
     * This method is just like [toUnsignedBytes] except that shorter values are
     * left-padded with 0x00 bytes; values that are already long enough are returned as is.
     *
     * The [desiredBitLength] needs to be non-negative and can be safely bigger than the
     * bit length of [coordinate].
     *
     * @return a byte array containing the bytes corresponding to the argument. The array may
     * have leading zeroes.
     */
    fun toOctetString(coordinate: BigInteger, desiredBitLength: Int): ByteArray {
        // Rounds bits up to whole bytes, so 256 bits gives 32 and 521 gives 66.
        val desiredLength = (desiredBitLength + 7) / 8
        val unpadded = toUnsignedBytes(coordinate)
        if (unpadded.size >= desiredLength) {
            return unpadded
        }
        val padded = ByteArray(desiredLength)
        // Copies into the tail, which left-pads with zeros. A 31-byte coordinate on a 256-bit
        // field becomes 0x00 followed by its 31 bytes.
        unpadded.copyInto(padded, padded.size - unpadded.size)
        return padded
    }

    /**
     * Converts the argument to a byte array.
     *
     * Return value format is described in [BigInteger.toByteArray], except that the leading
     * zero sign byte that [BigInteger.toByteArray] adds is removed. For example, 128 is
     * returned as a single byte instead of two.
     *
     * @return a byte array containing the bytes of the given [BigInteger].
     * The array contains the most-significant byte first in big-endian byte-order.
     */
    fun toUnsignedBytes(coordinate: BigInteger): ByteArray {
        if (coordinate.signum() != 1) {
            throw IllegalArgumentException(
                "An elliptic curve coordinate must represent a positive or zero number"
            )
        }
        val signedBytes = coordinate.toByteArray()
        // This is the byte count without a sign bit. toByteArray is one byte longer when the top
        // bit is set; for example, 128 gives [0x00, 0x80], while requiredLen is 1.
        val requiredLen = (coordinate.bitLength() + 7) / 8
        if (signedBytes.size == requiredLen) {
            return signedBytes
        }
        val unsignedRepresentation = ByteArray(requiredLen)
        // Here signedBytes is exactly one byte longer and starts with a 0x00 sign byte. Skipping
        // that byte and writing from offset 0 fills the array exactly.
        val hasSignByte = (signedBytes[0] == 0x00.toByte())
        signedBytes.copyInto(
            destination = unsignedRepresentation,
            destinationOffset = unsignedRepresentation.size - signedBytes.size + 1,
            startIndex = if (hasSignByte) 1 else 0
        )
        return unsignedRepresentation
    }
}
