package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.DocsViewContext;

/**
 * Root document node: it is its own root, has type DOCUMENT, and keeps the child named by bvB (its
 * key) first whenever children are sorted.
 */
public class Collection2 extends Database {
    // These field names are looked up by name in registerConverters
    private String bvB;
    private int bFy;
    protected volatile boolean bFz = false;
    public boolean bFA = false;

    public Collection2() {
        this("", "");
    }

    public Collection2(String name, String key) {
        super(name);
        this.bvB = key;
        this.root = this;
        this.type = FieldType.DOCUMENT;
        this.bFy = 0;
    }

    public DocumentNode getTarget() {
        // Looked up by the key name; when no child carries that name this is null, and
        // getTargetValue and evaluate return null too.
        DocumentNode v = getChild(this.bvB);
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
        return bvB;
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
        if (!children.isEmpty() && children.get(0).name.equals(bvB)) { //Preserve key field
            fromIndex = 1;
        }

        Arrays.sort(sortedChildren, fromIndex, toIndex, comparator);
    }

    @Override
    public void appendChild(DocumentNode e) {
        // The flag is set before delegating, so every append marks the document modified,
        // including the appends made by copy2.
        bFz = true;
        super.appendChild(e);
    }

    public void setKey(String key) {
        this.bvB = key;
    }

    public int getIndex() {
        return bFy;
    }

    public void setIndex(int index) {
        this.bFy = index;
    }

    public boolean isModified() {
        return bFz;
    }

    @Override
    public String getPath() {
        return "";
    }

    public Collection2 copy2() {
        // The copy keeps key, name and deep-copied children. bFy starts at 0 and bFA at false, and
        // bFz turns true as soon as any child is appended.
        Collection2 ma = new Collection2();

        ma.bvB = bvB;
        ma.root = ma;
        ma.name = name;

        for (DocumentNode node : getChildren()) {
            ma.appendChild(node.copy());
        }

        return ma;
    }

    static public void registerConverters(XStream xstream) {
        // XML written under this type alias reads back as Collection2.
        xstream.aliasType("t3.utils.document.g", Collection2.class);
        Field fld;
        try {
            // getDeclaredField throws here if a field is renamed. The exception ends the whole
            // block, so every alias after the failing one is skipped. Each field gets three
            // aliases, so input using any of them reads into the same field.
            fld = Collection2.class.getDeclaredField("bvB");
            xstream.aliasField("aWq", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFy");
            xstream.aliasField("bge", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFz");
            xstream.aliasField("bgf", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFA");
            xstream.aliasField("bgg", Collection2.class, fld.getName());

            fld = Collection2.class.getDeclaredField("bvB");
            xstream.aliasField("aXs", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFy");
            xstream.aliasField("bhg", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFz");
            xstream.aliasField("bhh", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFA");
            xstream.aliasField("bhi", Collection2.class, fld.getName());

            fld = Collection2.class.getDeclaredField("bvB");
            xstream.aliasField("aXO", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFy");
            xstream.aliasField("bhI", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFz");
            xstream.aliasField("bhJ", Collection2.class, fld.getName());
            fld = Collection2.class.getDeclaredField("bFA");
            xstream.aliasField("bhK", Collection2.class, fld.getName());
        } catch (NoSuchFieldException ex) {
            Logger.error(ex, "Field not found");
        }
    }

    @Override
    public DocumentNode copy() {
        return copy2();
    }
}
