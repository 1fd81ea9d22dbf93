/*
 * Wraps one Ad element and reports whether it carries an InLine or a Wrapper. Each getter searches
 * the node again on every call.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

/**
 * One Ad element of a VAST document, holding either an InLine or a Wrapper.
 */
public class AdEntry {
    private final Node node;

    public AdEntry(Node node) {
        this.node = node;
    }

    /**
     * The sequence attribute, null for a stand-alone ad.
     */
    public String getType() {
        return XmlUtils.getAttribute(node, "sequence");
    }

    public InLine getInLine() {
        Node inLine = XmlUtils.findChild(node, "InLine");
        // Null when the Ad element has no InLine child. getDefinition checks for a Wrapper child
        // in the same way.
        return inLine != null ? new InLine(inLine) : null;
    }

    public AdDefinition getDefinition() {
        Node wrapper = XmlUtils.findChild(node, "Wrapper");
        return wrapper != null ? new AdDefinition(wrapper) : null;
    }
}
