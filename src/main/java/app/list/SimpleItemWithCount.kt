/*
 * Value type for a list row: id, display name and station count.
 */
package app.list

data class SimpleItemWithCount(
    val id: Long,
    val name: String,
    val stationsCount: Long
)
