package app.utils;

import java.util.List;

import app.utils.document.Collection2;
import t3.utils.scan.SchemaScanner;
import t3.utils.sqlexport.model.ColumnDef;

/**
 * Builds the table and column definitions of a collection, from its schema or from sample documents.
 */
public class CollectionEntry {

    public static ColumnDef create(String tableName, Collection2 schema, boolean flatten, boolean appendToExisting,
                                   boolean valueOnly) {
        return SqlExporter.export(tableName, schema, flatten, appendToExisting, valueOnly);
    }

    /**
     * Merges the schemas of all given documents first, so a field found in any of them gets a column.
     */
    public static ColumnDef createColumns(String tableName, List documents, boolean flatten,
                                          boolean appendToExisting, boolean valueOnly) {
        Collection2 schema = SchemaScanner.merge(documents, false);
        return SqlExporter.export(tableName, schema, flatten, appendToExisting, valueOnly);
    }
}
