package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Shows a Moloco full-screen ad of one format; the Moloco ad wrapper creates it.
 */
class MolocoAdShower(val adFormat: AdFormat)
