package sections

/** The main screen's bottom-bar sections. */
enum class HomeSection { NATIONALS, REGIONALS, PODCASTS, FAVORITES, WORLD }
