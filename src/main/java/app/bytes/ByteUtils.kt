package app.bytes

import Nd.e_2
import Nd.h_2

/**
 * Lowercase digits, indexed by nibble value 0..15.
 */
val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * Returns the UTF-16 char offset of the code point at [codePointIndex] in the UTF-8 [bytes],
 * or -1 if a code point before it is malformed or a rejected character.
 */
fun utf16Offset(bytes: ByteArray, codePointIndex: Int): Int {
    return bytes.utf16OffsetOf(codePointIndex)
}

fun Char.decodeHexDigit(): Int {
    return parseHexDigit()
}

fun h_2.writeTo(buffer: e_2, offset: Int, byteCount: Int) {
    buffer.write(k(), offset, byteCount)
}

fun ByteArray.utf16OffsetOf(codePointIndex: Int): Int {
    val length = size
    var utf16Units = 0
    var codePointsDecoded = 0
    var index = 0

    // Returns the result to give back early, or null to go on.
    fun Int.checkCodePoint(): Int? {
        // The index check runs before validation, so the wanted code point itself is never
        // rejected.
        if (codePointsDecoded++ == codePointIndex) return utf16Units
        when {
            // Reject control characters other than '\r' and '\n'.
            this != '\r'.code &&
                    this != '\n'.code && (this in 0 until 0x20 || this in 0x7f until 0xa0) -> return -1

            // Reject the replacement character.
            this == 0xFFFD -> return -1
        }

        // Code points from 0x10000 upward need a surrogate pair, which is two UTF-16 units.
        utf16Units += if (this < 0x10000) 1 else 2
        return null
    }

    // A malformed sequence still ends the search when it sits at the wanted index.
    fun malformed(): Int = if (codePointsDecoded == codePointIndex) utf16Units else -1

    while (index < length) {
        val byte = this[index].toInt()
        if (byte >= 0) {
            index++
            byte.checkCodePoint()?.let { return it }

            // Negative bytes are 0x80 and above. The loop is optimized for processing runs of ASCII data.
            while (index < length && this[index] >= 0) {
                this[index].toInt().checkCodePoint()?.let { return it }
                index++
            }
        } else if (byte shr 5 == -2) { // 0x80..0x7ff.
            // A lead byte with no room left for its continuation byte counts as malformed.
            if (length <= index + 1) {
                return malformed()
            }

            val byte2 = this[index + 1].toInt()
            if (byte2 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            // The sign-extended lead bits and the marker bits cancel out. For C3 A9, (0xFFFFF0C0
            // xor 0xFFFFFFA9) xor 0x0f80 = 0xe9.
            val newCodePoint = byte2 xor 0x0f80 xor (byte shl 6)
            if (newCodePoint < 0x80) {
                return malformed() // Reject overlong UTF-8 encoding.
            }

            newCodePoint.checkCodePoint()?.let { return it }
            index += 2
        } else if (byte shr 4 == -2) { // 0x800..0xffff.
            if (length <= index + 2) {
                return malformed()
            }

            val byte2 = this[index + 1].toInt()
            if (byte2 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            val byte3 = this[index + 2].toInt()
            if (byte3 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            // The constant cancels the sign extension and marker bits of all three bytes, so E2 82
            // AC gives 0x20ac.
            val newCodePoint = byte3 xor 0xfffe1f80.toInt() xor (byte2 shl 6) xor (byte shl 12)
            if (newCodePoint < 0x800) {
                return malformed() // Reject overlong UTF-8 encoding.
            }

            if (newCodePoint in 0xd800..0xdfff) {
                return malformed() // Reject UTF-16 surrogates.
            }

            newCodePoint.checkCodePoint()?.let { return it }
            index += 3
        } else if (byte shr 3 == -2) { // 0x10000..0x10ffff.
            if (length <= index + 3) {
                return malformed()
            }

            val byte2 = this[index + 1].toInt()
            if (byte2 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            val byte3 = this [index + 2].toInt()
            if (byte3 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            val byte4 = this[index + 3].toInt()
            if (byte4 and 0xc0 != 0x80) {
                return malformed() // Expected continuation of UTF-8.
            }

            // The same cancelling works for four bytes, so F0 9F 98 80 gives 0x1f600.
            val newCodePoint = byte4 xor 0x381f80 xor (byte3 shl 6) xor (byte2 shl 12) xor (byte shl 18)
            if (newCodePoint > 0x10ffff) {
                return malformed() // Reject past Unicode limit.
            }

            if (newCodePoint in 0xd800..0xdfff) {
                return malformed() // Reject UTF-16 surrogates.
            }

            if (newCodePoint < 0x10000) {
                return malformed() // Reject overlong UTF-8 encoding.
            }

            newCodePoint.checkCodePoint()?.let { return it }
            index += 4
        } else {
            return malformed() // Unexpected continuation byte or invalid lead byte.
        }
    }

    // Running out of bytes returns the full UTF-16 length, also when codePointIndex lies past the
    // last code point.
    return utf16Units
}

/**
 * Accepts either case, and any other char throws IllegalArgumentException.
 */
fun Char.parseHexDigit(): Int {
    return when (this) {
        in '0'..'9' -> this - '0'
        in 'a'..'f' -> this - 'a' + 10
        in 'A'..'F' -> this - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $this")
    }
}
