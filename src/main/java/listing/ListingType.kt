package listing

/** How station lists are laid out. */
enum class ListingType { LIST, GRID }
