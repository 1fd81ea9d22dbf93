package p.haeg.adapter;

/**
 * The set of filters one WebViewAdBlocker.applyFilters call applies.
 */
public class AdFilterSet {
}
