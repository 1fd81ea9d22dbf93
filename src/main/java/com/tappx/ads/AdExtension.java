/*
 * Reads one Linear creative element on demand, looking up its child elements on each call.
 */
package com.tappx.ads;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A Linear creative: its media files, duration, click-through and tracking events.
 */
public class AdExtension {
    private final Node node;

    public AdExtension(Node node) {
        this.node = node;
    }

    public List getMediaFiles() {
        List files = new ArrayList();
        // Each MediaFile under MediaFiles is wrapped as a MediaFileNode, in document order.
        for (Object file : XmlUtils.findNodes(XmlUtils.findChild(node, "MediaFiles"), "MediaFile")) {
            files.add(new MediaFileNode((Node) file));
        }
        return files;
    }

    /**
     * The Duration text as given, for example "00:00:30".
     */
    public String getDuration() {
        return XmlUtils.getText(XmlUtils.findChild(node, "Duration"));
    }

    public String getClickThrough() {
        return XmlUtils.getText(XmlUtils.findChild(XmlUtils.findChild(node, "VideoClicks"), "ClickThrough"));
    }

    /**
     * Tracking URLs of the given event name.
     */
    public List getTrackingUrls(String event) {
        List urls = new ArrayList();
        // Scans every Tracking element and keeps those whose event attribute equals the given name
        // and which have text.
        for (Object tracking : XmlUtils.findNodes(XmlUtils.findChild(node, "TrackingEvents"), "Tracking")) {
            String url = XmlUtils.getText((Node) tracking);
            // event must not be null, since equals is called on it. For example, with Tracking
            // elements start=a, complete=b, start=c, getTrackingUrls("start") gives [a, c].
            if (event.equals(XmlUtils.getAttribute((Node) tracking, "event")) && url != null) {
                urls.add(url);
            }
        }
        return urls;
    }
}
