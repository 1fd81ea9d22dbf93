package com.google.android.gms.ads

import ads.RevenueValue

/**
 * The paid event's revenue in currency units: 1,250,000 micros are 1.25.
 */
fun AdValue.toDomain(): RevenueValue = RevenueValue(valueMicros / 1_000_000.0, currencyCode)
