/*
 * Reads one VAST InLine node on demand: title, Linear creatives, companions, and Impression and
 * Error URLs. Each getter walks the DOM again.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The InLine part of a VAST ad: title, linear creatives, companions and error URLs.
 */
public class InLine {
    private final Node node;

    public InLine(Node node) {
        this.node = node;
    }

    public String getTitle() {
        return XmlUtils.getText(XmlUtils.findChild(node, "AdTitle"));
    }

    /**
     * The Linear part of each Creative, in document order.
     */
    public List<AdExtension> getCreatives() {
        List<AdExtension> linears = new ArrayList<>();
        for (Object creative : XmlUtils.findNodes(XmlUtils.findChild(node, "Creatives"), "Creative")) {
            // Creatives without a Linear child are left out, so the list can be shorter than the
            // Creative count.
            Node linear = XmlUtils.findChild((Node) creative, "Linear");
            if (linear != null) {
                linears.add(new AdExtension(linear));
            }
        }
        return linears;
    }

    /**
     * The companion ads of every Creative.
     */
    public List getImages() {
        return Creative.companionsOf(node);
    }

    public List<String> getImpressions() {
        List<String> urls = new ArrayList<>();
        for (Object impression : XmlUtils.findNodes(node, "Impression")) {
            String url = XmlUtils.getText((Node) impression);
            // Impressions without text are skipped.
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * The Error URLs of this ad.
     */
    public List getTrackingUrls() {
        List entries = new ArrayList();
        for (Object error : XmlUtils.findNodes(node, "Error")) {
            String url = XmlUtils.getText((Node) error);
            if (url != null) {
                // Each Error URL is wrapped in a TrackingEntry, and elements without text are
                // skipped; the list is untyped, so callers cast its elements.
                entries.add(new TrackingEntry(url));
            }
        }
        return entries;
    }
}
