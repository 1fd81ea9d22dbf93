/*
 * Value holder for three strings, with generated equality and copy.
 */
package app.background

data class NameTriple(
    val first: String,
    val second: String,
    val third: String
) {
    override fun toString(): String {
        return super.toString()
    }
}
