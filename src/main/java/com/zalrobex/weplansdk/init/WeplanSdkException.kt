package com.zalrobex.weplansdk.init

/** Why the SDK could not be enabled. */
class WeplanSdkException(message: String) : Exception(message)
