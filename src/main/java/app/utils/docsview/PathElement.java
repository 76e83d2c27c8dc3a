package app.utils.docsview;

import java.util.Objects;

import app.utils.document.FieldType;

/**
 * One step of a document path: a field name and the type of the value found there.
 */
public class PathElement {
    public final String name;
    public final FieldType type;

    public PathElement(String name, FieldType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PathElement other && Objects.equals(name, other.name) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
