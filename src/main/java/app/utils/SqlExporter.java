/*
 * Builds a table column definition from document data for SQL export. The list form lifts each
 * item's child nodes to their document roots and merges them with SchemaScanner.mergeLimited into
 * one Collection2. exportInternal then makes a parentless table ColumnDef holding one
 * ColumnDef.fromNode field per top-level child. collectFieldNames separately lists the node paths
 * under a root.
 */
package app.utils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.utils.document.ChildrenProvider;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.scan.SchemaScanner;
import t3.utils.sqlexport.model.ColumnDef;
import t3.utils.sqlexport.model.ColumnList;

public class SqlExporter {

    public static ColumnDef export(String name, List items, boolean flatten) {
        return export(name, items, flatten, false, false);
    }

    public static ColumnDef export(String name, List items,
                                       boolean flatten, boolean appendToExisting, boolean valueOnly) {
        // Each item must be a ChildrenProvider and each child a DocumentNode, or the casts throw
        // ClassCastException.
        List dbNodes = (List)items.stream().map(item -> ((ChildrenProvider) item).getChildren()).collect(Collectors.toList());
        List rawNodes = (List)dbNodes.stream().flatMap(c -> ((Collection) c).stream()).collect(Collectors.toList());
        List rawRoots = (List)rawNodes.stream().map(node -> ((DocumentNode) node).getRoot()).collect(Collectors.toList());
        // Merge the documents that we need to export.
		Collection2 root = SchemaScanner.mergeLimited(rawRoots, false, 100);
        return export(name, root, flatten, appendToExisting, valueOnly);
    }

	public static ColumnDef export(String tableName, Collection2 root,
                                       boolean flatten, boolean appendToExisting, boolean valueOnly) {
		return exportInternal(tableName, root.getChildren(), flatten, appendToExisting, valueOnly);
	}

    private static ColumnDef exportInternal(String tableName, List children,
                                                boolean flatten, boolean appendToExisting, boolean valueOnly) {
        ColumnList fields = new ColumnList();
        // The table is passed as parent to each fromNode call, so it must exist before its columns
        // are built.
        ColumnDef table = new ColumnDef(null, tableName, fields);
        for(Object child : children) {
            ColumnDef field = ColumnDef.fromNode(table, (DocumentNode) child, flatten, appendToExisting, valueOnly);
            fields.add(field);
        }
        return table;
    }

	public static Set collectFieldNames(Collection2 root) {
		Set names = new LinkedHashSet();
		// Popping from the head while appending children at the tail walks the tree breadth first,
		// starting with the root's own path; the LinkedHashSet keeps that order and drops repeated
		// paths.
		Deque<DocumentNode> nodes = new ArrayDeque();
		nodes.add(root);
		while(!nodes.isEmpty()) {
			DocumentNode node = nodes.pop();
			String path = node.getPath();
			names.add(path);
			nodes.addAll(node.getChildren());
		}
		return names;
	}
}
