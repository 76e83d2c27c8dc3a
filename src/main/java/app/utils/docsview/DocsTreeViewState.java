/*
 * Holds the tree view state (an optional sort order and a map of expanded nodes that keeps
 * insertion order) and writes it as XML with XmlSerializer. fromXml returns a new empty state if
 * parsing fails.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;

import app.utils.XmlSerializer;

public class DocsTreeViewState implements StringSource {

    SortOrder sortOrder;
    /**
     * A raw LinkedHashMap, so its key and value types are not fixed here; its iteration follows
     * insertion order.
     */
    LinkedHashMap expandedNodes = new LinkedHashMap<>();

    @Override
    public String text() {
        return XmlSerializer.newXmlStream().toXML(this);
    }

    @Override
    public boolean isEmpty() {
        // True only when there is no sort order and no node is recorded as expanded.
        return sortOrder == null && expandedNodes.isEmpty();
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public LinkedHashMap getExpandedNodes() {
        return expandedNodes;
    }

    public void setExpandedNodes(final LinkedHashMap expandedNodes) {
        this.expandedNodes = expandedNodes;
    }

    public static void registerConverters(XStream xstream){
        // Registers ViewStateConverter, which handles DocumentViewPath values, and a short alias
        // used as the XML element name for this type.
        xstream.registerConverter(new ViewStateConverter());

        xstream.aliasType("DocsTreeViewState", DocsTreeViewState.class);
    }

    /**
     * Deserialize (restore) options
     *
     * @param xyz String to deserialize
     * @return new instance of options restored from a string
     */
    public static DocsTreeViewState fromXml(String xyz) {
        try {
            return (DocsTreeViewState) XmlSerializer.newXmlStream().fromXML(xyz);
        } catch (Exception e) {
            return new DocsTreeViewState();
        }
    }


}
