package com.calsavex.ads.ads.supers;

import com.calsavex.ads.ads.AdUnit;

/**
 * Base of the ads rendered as HTML in a web view.
 */
public abstract class HtmlAd extends AdUnit {
}
