/*
 * Writes a DocumentViewPath held in a ViewStateHolder as XStream nodes and rebuilds it when
 * reading. The nodes are an optional rootType node, then one Element node for each path element,
 * with a name child and an optional type child. Reading goes node by node: rootType, written
 * first, sets the root that each following Element extends through DocumentViewPath.childOfType.
 * The Object overloads cast to ViewStateHolder and delegate, so a registry can use this class
 * under VERSION_KEY.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

import app.utils.ViewSupplier;
import app.utils.document.FieldType;

public class DocumentTypeConverter implements ViewSupplier {

    public static final Integer VERSION_KEY = 1;

    protected DocumentTypeConverter() {
    }

    public boolean readRootElement(ViewStateHolder holder, String nodeName, HierarchicalStreamReader reader,
                                   UnmarshallingContext context) {
        // Returns true when the node was consumed and false for any other node name, leaving that
        // node to the caller.
        switch (nodeName) {
            case "rootType": {
                FieldType rootType = (FieldType) context.convertAnother(holder, FieldType.class);
                holder.root = DocumentViewPath.rootOfType(rootType);
                return true;
            }
            case "Element": {
                reader.moveDown();
                // The first child carries the element name; the reader moves back up before
                // checking for a second, optional type child.
                String name = reader.getValue();
                reader.moveUp();
                // Stays null when no type child follows, matching the writer, which leaves out
                // type when it is null.
                FieldType type = null;
                if (reader.hasMoreChildren()) {
                    reader.moveDown();
                    type = (FieldType) context.convertAnother(holder, FieldType.class);
                    reader.moveUp();
                }
                holder.root = DocumentViewPath.childOfType(holder.root, name, type);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public void writeRootElement(ViewStateHolder holder, HierarchicalStreamWriter writer,
                                 MarshallingContext context) {
        if (holder.root.getRootType() != null) {
            writer.startNode("rootType");
            context.convertAnother(holder.root.getRootType());
            writer.endNode();
        }
        for (PathElement element : (List<PathElement>) holder.root.getElements()) {
            writer.startNode("Element");
            writer.startNode("name");
            context.convertAnother(element.name);
            writer.endNode();
            if (element.type != null) {
                writer.startNode("type");
                context.convertAnother(element.type);
                writer.endNode();
            }
            writer.endNode();
        }
    }

    @Override
    public void writeRootElement(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeRootElement((ViewStateHolder) object, writer, context);
    }

    @Override
    public boolean readRootElement(Object object, String nodeName, HierarchicalStreamReader reader,
                                   UnmarshallingContext context) {
        return readRootElement((ViewStateHolder) object, nodeName, reader, context);
    }
}
