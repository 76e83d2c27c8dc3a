/*
 * Holds the choices of an import/export dialog: source and target databases and connections, the
 * source collection, target collection name, export format and mode, and flags such as sorted,
 * read-only, JavaScript use and disk use. Most fields are plain properties, and some are reachable
 * under two names: the source collection through getImportSource and getSourceCollection, the
 * source database through getSourceDef and getSourceDatabase. copySettings, which clone also
 * returns, produces a field-by-field copy that keeps the same owner dialog and shares the
 * referenced node and connection objects.
 */
package eldanex.gui;

import app.utils.connman.Connection2;
import t3.utils.export.CollectionMode;
import t3.utils.export.ExportFormat;
import t3.utils.export.CopyMode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;

public class ImportExportSettings implements Cloneable {
    private CollectionNode importSource;
    private CopyMode exportSource;
    private ExportFormat exportFormat;
    String name;
    private boolean sorted;
    boolean readOnly;
    /**
     * No property setter touches this; only setModified and copySettings change it.
     */
    boolean modified;
    private DatabaseNode sourceDef;
    private Connection2 sourceConnection;
    private DatabaseNode targetDef;
    private Connection2 targetConnection;
    /**
     * The four fields from here down have getters but no setters, so code in this package writes
     * them directly, as copySettings does.
     */
    String targetCollection;
    CollectionMode collectionMode;
    boolean useJavaScript;
    boolean allowDiskUse;
    final ImportExportDialog owner;

    ImportExportSettings(ImportExportDialog owner) {
        this.owner = owner;
        // readOnly starts false; every other field of a new instance is at its Java default, null
        // or false.
        this.readOnly = false;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setImportSource(CollectionNode importSource) {
        this.importSource = importSource;
    }

    public CollectionNode getImportSource() {
        return this.importSource;
    }

    public CopyMode getExportSource() {
        return this.exportSource;
    }

    public void setExportSource(CopyMode exportSource) {
        this.exportSource = exportSource;
    }

    public ExportFormat getExportFormat() {
        return this.exportFormat;
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSorted() {
        return this.sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSourceDef(DatabaseNode sourceDef) {
        this.sourceDef = sourceDef;
    }

    public DatabaseNode getSourceDef() {
        return this.sourceDef;
    }

    public void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public Connection2 getSourceConnection() {
        return this.sourceConnection;
    }

    public void setTargetDef(DatabaseNode targetDef) {
        this.targetDef = targetDef;
    }

    public DatabaseNode getTargetDef() {
        return this.targetDef;
    }

    public void setTargetConnection(Connection2 targetConnection) {
        this.targetConnection = targetConnection;
    }

    /**
     * Same effect as setSourceDef.
     */
    public void resetSourceDef(DatabaseNode sourceDef) {
        this.sourceDef = sourceDef;
    }

    public Connection2 getTargetConnection() {
        return this.targetConnection;
    }

    public DatabaseNode getSourceDatabase() {
        return this.sourceDef;
    }

    public CollectionNode getSourceCollection() {
        return this.importSource;
    }

    public DatabaseNode getTargetDatabase() {
        return this.targetDef;
    }

    public String getTargetCollection() {
        return this.targetCollection;
    }

    public CollectionMode getCollectionMode() {
        return this.collectionMode;
    }

    public boolean isUseJavaScript() {
        return this.useJavaScript;
    }

    public boolean isAllowDiskUse() {
        return this.allowDiskUse;
    }

    /**
     * Shallow copy: scalars are copied and node and connection references are shared, so
     * reassigning the copy's fields leaves this instance alone, but the referenced objects are the
     * same ones. Every field is carried over, including modified.
     */
    protected ImportExportSettings copySettings() {
        ImportExportSettings copy = new ImportExportSettings(this.owner);
        copy.setExportSource(this.getExportSource());
        copy.setExportFormat(this.getExportFormat());
        copy.setName(this.getName());
        copy.setSorted(this.isSorted());
        copy.setReadOnly(this.isReadOnly());
        copy.setSourceDef(this.getSourceDef());
        copy.setImportSource(this.getImportSource());
        copy.setSourceConnection(this.getSourceConnection());
        copy.setTargetConnection(this.getTargetConnection());
        copy.setTargetDef(this.getTargetDef());
        copy.targetCollection = this.targetCollection;
        copy.collectionMode = this.collectionMode;
        copy.useJavaScript = this.useJavaScript;
        copy.allowDiskUse = this.allowDiskUse;
        copy.setModified(this.isModified());
        return copy;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copySettings();
    }
}
