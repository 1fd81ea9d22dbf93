/*
 * getIcon returns the constant's prefix text, trailing space included.
 */
package p.haeg.adapter

/**
 * Marks that test log lines start with.
 */
enum class AdActivityHolder(private val icon: String) {
    CHECKBOX("\u2705 ");

    fun getIcon(): String = icon
}
