/*
 * Reads values out of a parsed DOM tree: children by name, attributes as strings or integers, and
 * trimmed text. Each helper checks for a null node itself, so calls can be chained, as in
 * getText(findChild(node, name)), and a missing link gives null instead of an exception.
 */
package com.tappx.ads;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers over DOM nodes; every method accepts a null node and then returns null or an empty
 * list.
 */
public class XmlUtils {

    /**
     * First direct child element with the given name.
     */
    public static Node findChild(Node node, String name) {
        // A null name is treated like a null node, so no child can match.
        if (node == null || name == null) {
            return null;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Matching is exact and case-sensitive on getNodeName, so text and comment children,
            // whose names begin with "#", never match an ordinary tag name.
            if (name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * All direct child elements with the given name, in document order.
     */
    public static List findNodes(Node node, String name) {
        // The list is created before the null check, so callers get an empty list, never null.
        List nodes = new ArrayList();
        if (node == null || name == null) {
            return nodes;
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (name.equals(child.getNodeName())) {
                nodes.add(child);
            }
        }
        return nodes;
    }

    public static String getAttribute(Node node, String name) {
        // Only element nodes carry an attribute map; for other node types getAttributes is null
        // and so is the result.
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute != null ? attribute.getNodeValue() : null;
    }

    /**
     * The attribute as an integer, or null when it is missing or not a number.
     */
    public static Integer getAttributeAsInteger(Node node, String name) {
        String value = getAttribute(node, name);
        if (value == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed first: " 42 " gives 42, while "4.5", "" and
            // "3000000000" (beyond int range) all give null.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The trimmed text content, or null when the node is missing or holds no text.
     */
    public static String getText(Node node) {
        if (node == null || node.getTextContent() == null) {
            return null;
        }
        // getTextContent joins the text of all descendants, so text inside nested elements is
        // included; text of only spaces becomes null rather than "".
        String text = node.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }
}
