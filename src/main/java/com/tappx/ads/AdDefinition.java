/*
 * Reads a VAST Wrapper element lazily: each getter looks up child elements again on every call,
 * and nothing is cached. The redirect URL leads to the next document. Impressions, error URLs and
 * linear creatives are read by applying InLine's readers to the wrapper node, and companions are
 * read through Creative.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

import java.util.List;

/**
 * The Wrapper part of a VAST ad: the redirect to the next document and what the wrapper adds.
 */
public class AdDefinition {
    private final Node node;

    public AdDefinition(Node node) {
        this.node = node;
    }

    public String getRedirectUrl() {
        return XmlUtils.getText(XmlUtils.findChild(node, "VASTAdTagURI"));
    }

    /**
     * The wrapper's Error URLs.
     */
    public List getExtras() {
        return new InLine(node).getTrackingUrls();
    }

    /**
     * The wrapper's AdSystem name.
     */
    public String getMetadata() {
        return XmlUtils.getText(XmlUtils.findChild(node, "AdSystem"));
    }

    public List<String> getImpressions() {
        return new InLine(node).getImpressions();
    }

    /**
     * The wrapper's Linear creatives.
     */
    public List getExtensions() {
        return new InLine(node).getCreatives();
    }

    /**
     * The wrapper's companion ads.
     */
    public List getCreatives() {
        return Creative.companionsOf(node);
    }

}
