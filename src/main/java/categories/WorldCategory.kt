/*
 * Two choices, sent by CategoryHeaderAdapter's byCountry and byGenre entries.
 */
package categories

/** The lists the world screen's header opens. */
enum class WorldCategory {
    TOP_BY_COUNTRY,
    TOP_BY_GENRE,
}
