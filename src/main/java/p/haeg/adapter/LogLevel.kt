/*
 * Only ERROR exists, and its label ends in a space so the message follows it directly.
 */
package p.haeg.adapter

/**
 * Log levels with the label their lines start with.
 */
enum class LogLevel(val label: String) {
    ERROR("[ERROR] "),
}
