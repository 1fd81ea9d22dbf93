package aderror

/** Why an ad failed to load. */
enum class AdErrorType { INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL, UNKNOWN }
