package t3.eldanex.gui.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bson.Document;

import app.utils.document.DocumentNode;
import t3.utils.mongo.DocumentCodec;

/**
 * One index of a collection as the index manager shows and stores it: its definition (keys and
 * options) and its size on the server.
 */
public class IndexConfiguration {

    private final IndexModel model;
    /** The size in bytes; negative when unknown. */
    private final long size;

    public IndexConfiguration(IndexModel model, long size) {
        this.model = model;
        this.size = size;
    }

    /** An index as listIndexes describes it, with its size from the collection's statistics. */
    public static IndexConfiguration fromIndexDocument(Document index, long size) {
        IndexModel model = new IndexModel();
        model.normalizeTextKeys(DocumentCodec.fromDocument(index));
        return new IndexConfiguration(model, size);
    }

    public static IndexConfiguration fromMap(Map map) {
        Object size = map.get("size");
        return new IndexConfiguration(IndexModel.fromMap(map), size instanceof Number number ? number.longValue() : -1);
    }

    public Map toMap() {
        Map map = model.toMap();
        map.put("size", size);
        return map;
    }

    public IndexModel getModel() {
        return model;
    }

    public String getName() {
        return model.getName();
    }

    /** Regular, Text, Geospatial, Hashed, Wildcard or Clustered. */
    public String getType() {
        return model.getIndexType();
    }

    /** The index's properties, such as "Compound, Unique, TTL". */
    @SuppressWarnings("unchecked")
    public String getDescription() {
        return String.join(", ", (List<String>) model.getIndexFlags());
    }

    public long getSize() {
        return size;
    }

    public String getSizeAsString() {
        return size < 0 ? "" : FileUtils.byteCountToDisplaySize(size);
    }

    /** The key fields of the index, one row each. */
    public List<IndexGroup> getGroups() {
        List<IndexGroup> groups = new ArrayList<>();
        for (Object key : model.getKeys().getChildren()) {
            DocumentNode field = (DocumentNode) key;
            groups.add(new IndexGroup(this, field.getName() + ": " + field.getValue()));
        }
        return groups;
    }
}
