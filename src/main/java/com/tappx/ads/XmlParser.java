/*
 * Parses VAST text into a DOM once and keeps the root element. getAds and getErrorUrl then read
 * that root, so parse must succeed before either of them is called.
 */
package com.tappx.ads;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a VAST document into its Ad entries and the root error URL.
 */
public class XmlParser {
    private Node root;

    public void parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the surrounding text, so URLs wrapped in CDATA
        // read as plain text nodes.
        factory.setCoalescing(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        root = document.getDocumentElement();
    }

    public List getAds() {
        List ads = new ArrayList();
        // Each Ad node becomes an AdEntry in document order, which is the order in which
        // RewardedVideoLoader tries them.
        for (Object node : XmlUtils.findNodes(root, "Ad")) {
            ads.add(new AdEntry((Node) node));
        }
        return ads;
    }

    /**
     * The root Error URL, reported when the document holds no ad.
     */
    public TrackingEntry getErrorUrl() {
        String url = XmlUtils.getText(XmlUtils.findChild(root, "Error"));
        // Returns null when the root has no Error text; otherwise the URL becomes a TrackingEntry
        // that is not retained.
        return url != null ? new TrackingEntry(url) : null;
    }
}
