package com.garlano.ituner.ad.usecase

/**
 * Exception for ignored currency codes.
 */
class IgnoredCurrencyException(currencyCode: String) :
    Exception("Ignored currency code $currencyCode")
