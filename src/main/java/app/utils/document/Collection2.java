package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.DocsViewContext;
import t3.utils.json.JsonFormatter;

/**
 * Root document node: it is its own root, has type DOCUMENT, and keeps the child named by key (its
 * key) first whenever children are sorted.
 */
public class Collection2 extends Database {
    // These field names are looked up by name in registerConverters
    private String key;
    private int index;
    protected volatile boolean modified = false;
    /** true for a document the user added in the view, which keeps its "(added)" name */
    public boolean added = false;
    /** the name of the collection this document was read from */
    private String parentName;

    public Collection2() {
        this("", "");
    }

    public Collection2(String name, String key) {
        super(name);
        this.key = key;
        this.root = this;
        this.type = FieldType.DOCUMENT;
        this.index = 0;
    }

    public DocumentNode getTarget() {
        // Looked up by the key name; when no child carries that name this is null, and
        // getTargetValue and evaluate return null too.
        DocumentNode v = getChild(this.key);
        return v;
    }

    public Object getTargetValue() {
        DocumentNode v = getTarget();
        return v == null ? null : v.getValue();
    }

    public Object evaluate(DocsViewContext ctx) {
        DocumentNode v = getTarget();
        return v == null ? null : v.accept(ctx);
    }

    public String getKey() {
        return key;
    }

    /**
     * With recursive false only direct children are returned; with true, matches from nested
     * containers are appended after the direct ones.
     */
    public List findFields(FieldType type, boolean recursive) {
        // 1) Direct-children scan
        List out = getChildren().stream().
                filter(ch -> ch.getType() == type).
                collect(Collectors.toList());

        // 2) Recursive scan into any sub-documents
        if (recursive) {
            List<ContainerElement> subDocs = getChildren().stream()
                    .filter(ch -> ch instanceof ContainerElement)
                    .map(ch -> (ContainerElement) ch)
                    .collect(Collectors.toList());
            for (ContainerElement doc : subDocs) {
                out.addAll(doc.findByType(type));
            }
        }

        return out;
    }

    @Override
    protected void sortChildren() {
        // The sorted order goes only into sortedChildren; the list in value keeps its insertion
        // order.
        ArrayList<DocumentNode> children = (ArrayList<DocumentNode>) value;

        sortedChildren = new DocumentNode[0];
        sortedChildren = children.toArray(sortedChildren);

        int toIndex = children.size();
        int fromIndex = 0;

        // Arrays.sort includes fromIndex and excludes toIndex, so starting at 1 pins the key child
        // in slot 0. Example: key "id" and children [id, c, a] give [id, a, c]. An empty list
        // sorts the range 0..0, which does nothing.
        if (!children.isEmpty() && children.get(0).name.equals(key)) { //Preserve key field
            fromIndex = 1;
        }

        Arrays.sort(sortedChildren, fromIndex, toIndex, nameComparator);
    }

    @Override
    public void appendChild(DocumentNode e) {
        // The flag is set before delegating, so every append marks the document modified,
        // including the appends made by copy2.
        modified = true;
        super.appendChild(e);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public String getPath() {
        return "";
    }

    public Collection2 copy2() {
        // The copy keeps key, name and deep-copied children. index starts at 0 and added at false, and
        // modified turns true as soon as any child is appended.
        Collection2 ma = new Collection2();

        ma.key = key;
        ma.root = ma;
        ma.name = name;

        for (DocumentNode node : getChildren()) {
            ma.appendChild(node.copy());
        }

        return ma;
    }

    /** every node below this document in pre-order, with the document itself first if asked */
    public java.util.stream.Stream<DocumentNode> descendants(boolean includeSelf) {
        List<DocumentNode> all = getDescendants();
        return includeSelf ? all.stream() : all.stream().filter(n -> n != this);
    }

    /** the value at a dotted path, if the path exists and holds a value */
    public java.util.Optional<Object> findValue(String path) {
        return java.util.Optional.ofNullable(resolveValue(path));
    }

    public java.util.Optional<String> findString(String path) {
        return findValue(path).filter(v -> v instanceof String).map(v -> (String) v);
    }

    /** all fields below this document grouped by name, optionally leaves only */
    public java.util.Map<String, List<DocumentNode>> getFieldsByName(boolean leavesOnly) {
        java.util.Map<String, List<DocumentNode>> m = new java.util.LinkedHashMap<>();
        for (DocumentNode n : (List<DocumentNode>) (leavesOnly ? getLeaves() : getDescendants())) {
            if (n != this) {
                m.computeIfAbsent(n.getName(), k -> new ArrayList<>()).add(n);
            }
        }
        return m;
    }

    public String getIdFieldName() {
        return key;
    }

    /** the field holding the document's key (its _id), or null when it was not loaded */
    public DocumentNode getIdNode() {
        return getChild(key);
    }

    public Object getId() {
        DocumentNode id = getIdNode();
        return id == null ? null : toBson(id);
    }

    public Object getId(app.utils.ValueFormat format) {
        return getId();
    }

    public Object getIdValue(JsonFormatter json) {
        return getId();
    }

    public Object idValue(JsonFormatter json) {
        return getId();
    }

    public Object idValueOrNull(JsonFormatter json) {
        return getId();
    }

    public Object documentIdValue(JsonFormatter json) {
        return getId();
    }

    /** the document's _id as text, to name the document in messages */
    public String getIdentifier() {
        return String.valueOf(getId());
    }

    public String getCollectionName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    static public void registerConverters(XStream xstream) {
        // XML written under this type alias reads back as Collection2.
        xstream.aliasType("t3.utils.document.g", Collection2.class);
        Field fld;
        try {
            // getDeclaredField throws here if a field is renamed. The exception ends the whole
            // block, so every alias after the failing one is skipped. Each field gets three
            // aliases, so input using any of them reads into the same field.
            fld = Collection2.class.getDeclaredField("key");
            xstream.aliasField("aWq", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("index");
            xstream.aliasField("bge", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("modified");
            xstream.aliasField("bgf", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("added");
            xstream.aliasField("bgg", Collection2.class, fld.getName());

            fld = Collection2.class.getDeclaredField("key");
            xstream.aliasField("aXs", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("index");
            xstream.aliasField("bhg", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("modified");
            xstream.aliasField("bhh", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("added");
            xstream.aliasField("bhi", Collection2.class, fld.getName());

            fld = Collection2.class.getDeclaredField("key");
            xstream.aliasField("aXO", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("index");
            xstream.aliasField("bhI", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("modified");
            xstream.aliasField("bhJ", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("added");
            xstream.aliasField("bhK", Collection2.class, fld.getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }

    @Override
    public Collection2 copy() {
        return copy2();
    }
}
