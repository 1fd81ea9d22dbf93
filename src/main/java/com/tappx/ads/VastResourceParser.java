/*
 * Reads creative resources from one VAST node. Each getter looks up the named child through
 * XmlUtils on every call and returns its text, with nothing cached.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

/**
 * Reads the HTML, IFrame and static resources of a VAST node.
 */
public class VastResourceParser {

    private final Node node;

    public VastResourceParser(Node node) {
        this.node = node;
    }

    public String getHtmlResource() {
        Node element = XmlUtils.findChild(node, "HTMLResource");
        return XmlUtils.getText(element);
    }

    public String getIFrameResource() {
        Node element = XmlUtils.findChild(node, "IFrameResource");
        return XmlUtils.getText(element);
    }

    public String getStaticResource() {
        Node node = XmlUtils.findChild(this.node, "StaticResource");
        return XmlUtils.getText(node);
    }

    public String getCreativeType() {
        Node node = XmlUtils.findChild(this.node, "StaticResource");
        String creativeType = XmlUtils.getAttribute(node, "creativeType");
        // The creativeType attribute of StaticResource is lower-cased so callers can compare it
        // without regard to case; an absent attribute yields null.
        if (creativeType != null)
            return creativeType.toLowerCase();
        return null;
    }
}
