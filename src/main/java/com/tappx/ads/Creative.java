/*
 * Reads one Companion element on demand: size, id and click URLs come straight from the DOM node,
 * and the resource comes through VastResourceParser. Nothing is cached, so each getter walks the
 * node again.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A Companion ad of a VAST creative: size, resource and click tracking.
 */
public class Creative {
    private final Node node;

    public Creative(Node node) {
        this.node = node;
    }

    /**
     * The Companion elements of every Creative under the given InLine or Wrapper node.
     */
    public static List companionsOf(Node parent) {
        List companions = new ArrayList();
        // Companions from all Creative elements are gathered into one flat list.
        for (Object creative : XmlUtils.findNodes(XmlUtils.findChild(parent, "Creatives"), "Creative")) {
            Node ads = XmlUtils.findChild((Node) creative, "CompanionAds");
            for (Object companion : XmlUtils.findNodes(ads, "Companion")) {
                companions.add(new Creative((Node) companion));
            }
        }
        return companions;
    }

    public Integer getWidth() {
        return XmlUtils.getAttributeAsInteger(node, "width");
    }

    public Integer getHeight() {
        return XmlUtils.getAttributeAsInteger(node, "height");
    }

    public String getTag() {
        return XmlUtils.getAttribute(node, "id");
    }

    /**
     * The static, HTML or IFrame resource, in that order of preference.
     */
    public String getResource() {
        // A new parser is made per call, and a non-null resource is read twice, once to test it
        // and once to return it.
        VastResourceParser parser = new VastResourceParser(node);
        if (parser.getStaticResource() != null) {
            return parser.getStaticResource();
        }
        if (parser.getHtmlResource() != null) {
            return parser.getHtmlResource();
        }
        // Null when the companion has none of the three resources.
        return parser.getIFrameResource();
    }

    /**
     * The click tracking URL.
     */
    public String getUrl() {
        // Text of the CompanionClickTracking child; BaseParser uses it as the tracker URL and for
        // createErrorTrackers.
        return XmlUtils.getText(XmlUtils.findChild(node, "CompanionClickTracking"));
    }

    public String getClickThrough() {
        return XmlUtils.getText(XmlUtils.findChild(node, "CompanionClickThrough"));
    }

    /**
     * A companion is shown only with a positive size and a resource.
     */
    public boolean isValid() {
        Integer width = getWidth();
        Integer height = getHeight();
        // A zero or negative width or height, a missing attribute or a missing resource makes the
        // companion invalid, e.g. width="0"; the pickers and selectImage skip such companions.
        return width != null && width > 0 && height != null && height > 0 && getResource() != null;
    }
}
