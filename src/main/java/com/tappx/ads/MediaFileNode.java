/*
 * Wraps one DOM node and passes each read to XmlUtils: the type, width and height attributes, and
 * the node's text content.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

/**
 * Reads the attributes and text of a media file node.
 */
public class MediaFileNode {
    public final Node node;
    
    public MediaFileNode(Node node) {
        this.node = node;
    }
    
    public String getType() {
        return XmlUtils.getAttribute(node, "type");
    }
    
    public String getText() {
        return XmlUtils.getText(node);
    }
    
    public Integer getHeight() {
        return XmlUtils.getAttributeAsInteger(node, "height");
    }

    public Integer getWidth() {
        return XmlUtils.getAttributeAsInteger(node, "width");
    }
}
