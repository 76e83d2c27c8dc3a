package app.utils.docsview;

import java.util.Objects;
import java.util.Optional;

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

    public String getName() {
        return name;
    }

    /**
     * Empty when the type of the value at this step is not known.
     */
    public Optional<FieldType> getType() {
        return Optional.ofNullable(type);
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
