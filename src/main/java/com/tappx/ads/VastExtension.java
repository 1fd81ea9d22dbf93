/*
 * Wraps one DOM node and reads its type attribute through XmlUtils each time getType is called,
 * without caching it.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

/**
 * One Extension element of a VAST document, kept as its node.
 */
public class VastExtension {
    private final Node node;

    public VastExtension(Node node) {
        this.node = node;
    }

    public String getType() {
        return XmlUtils.getAttribute(node, "type");
    }
}
