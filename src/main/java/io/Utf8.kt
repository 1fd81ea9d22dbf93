package io

/** Returns the number of bytes used to encode the slice of `string` as UTF-8. */
@JvmOverloads
fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
  // Invalid bounds throw IllegalArgumentException. An empty slice returns 0.
  require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
  require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
  require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

  var result = 0L
  var i = beginIndex
  while (i < endIndex) {
    val c = this[i]

    when {
      c < '\u0080' -> { // Emit a 7-bit character with 1 byte.
        result++ // 7 bits: 0xxxxxxx
        i++
      }

      c < '\u0800' -> { // Emit a 11-bit character with 2 bytes.
        result += 2 // 11 bits: 110xxxxx 10xxxxxx
        i++
      }

      // Covers U+0800 to U+FFFF except the surrogate range.
      c < '\ud800' || c > '\udfff' -> { // Emit a 16-bit character with 3 bytes.
        result += 3 // 16 bits: 1110xxxx 10xxxxxx 10xxxxxx
        i++
      }

      else -> { // c is a surrogate. Make sure it is a high surrogate & that its successor is a low
        // surrogate. If not, the UTF-16 is invalid, in which case we emit a replacement character.
        val low = (
                if (i + 1 < endIndex) {
                  this[i + 1].code
                } else {
                  // 0 is never a low surrogate, so a high surrogate at the end of the slice counts
                  // as invalid. Chars past endIndex are never read.
                  0
                }
                )
        if (c.code > 0xdbff || low !in 0xdc00..0xdfff) {
          result++
          i++
        } else {
          // UTF-16 high surrogate: 110110xxxxxxxxxx (10 bits)
          // UTF-16 low surrogate:  110111yyyyyyyyyy (10 bits)
          // Unicode code point:    00010000000000000000 + xxxxxxxxxxyyyyyyyyyy (21 bits)
          result += 4
          // A valid pair is two chars and 4 bytes, so "😀" (length 2) gives 4.
          i += 2
        }
      }
    }
  }

  // Long, because three or four bytes per char can exceed Int for very long strings.
  return result
}
