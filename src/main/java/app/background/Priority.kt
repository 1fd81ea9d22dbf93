/*
 * Three fixed priority levels, carrying the integer values 0, 1 and 2.
 */
package app.background

sealed class Priority(
    val priority: Int,
) {
    object PriorityZero : Priority(priority = 0)
    object PriorityOne : Priority(priority = 1)
    object PriorityTwo : Priority(priority = 2)
}
