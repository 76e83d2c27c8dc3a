package t3.utils.plan;

import org.bson.Document;

/**
 * One labelled line of a stage's details in the plan diagram, with the document fragment it was
 * read from; the last line of a stage is marked so that no separator follows it.
 */
public class StageEntry {
    private final String label;
    private final String value;
    private final Document source;
    private boolean last = false;

    public StageEntry(String label, String value, Document source) {
        this.label = label;
        this.value = value;
        this.source = source;
    }

    public StageEntry(String label, String value) {
        this(label, value, new Document(label, value));
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public Document toDocument() {
        return source;
    }

    public void markLast() {
        last = true;
    }

    public boolean isLast() {
        return last;
    }
}
