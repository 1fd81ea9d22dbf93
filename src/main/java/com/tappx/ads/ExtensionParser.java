package com.tappx.ads;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parser especializado en extraer las extensiones {@code <Extension>}
 * de un nodo XML.
 * <p>
 * Cada extensión se encapsula en un {@link VastExtension}.
 * </p>
 */
public class ExtensionParser {

    /**
     * Nodo a partir del cual se realiza la extracción.
     */
    private final org.w3c.dom.Node node;

    /**
     * Crea un parser de extensiones para el nodo indicado.
     *
     * @param node nodo XML que contiene las extensiones
     */
    public ExtensionParser(final org.w3c.dom.Node node) {
        this.node = node;
    }

    /**
     * Extrae los nodos {@code <Extension>} del nodo {@link #node},
     * construyendo instancias de {@link VastExtension} para cada uno.
     *
     * @return lista de extensiones procesadas
     */
    public List getExtensions() {
        final List list = new ArrayList();

        // Only nodes named exactly "Extension", as located by XmlUtils.findNodes, are collected.
        final List xmlExtensions = XmlUtils.findNodes(this.node, "Extension");

        // Output order follows the order of the nodes found, with one VastExtension per node. A
        // node with no extensions gives an empty list.
        for (Object obj : xmlExtensions) {
            final Node extNode = (Node) obj;
            final VastExtension ve = new VastExtension(extNode);
            list.add(ve);
        }

        return list;
    }
}
