package interstitial

/**
 * Load state of one network's interstitial.
 */
enum class RequestState { NOT_LOADED, LOADING, LOADED, LOAD_ERROR }
