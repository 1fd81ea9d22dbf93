/*
 * Four levels, ordered from no ads at all to fully personalized ads.
 */
package com.garlano.coreprovider.consent.model

/**
 * Which ads the stored IAB TCF consent allows.
 */
enum class AdsMode {
    NONE,
    LIMITED_ADS,
    NON_PERSONALIZED,
    PERSONALIZED
}
