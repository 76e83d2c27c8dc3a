package t3.utils.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of documents in a migration: a table, the tables joined to it, and the object that its
 * rows become.
 */
public class Relation {

    /** A source table, known by its name. */
    public static final class Table {
        private final String name;

        public Table(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Table type;
    private final List<RelationPart> parts;
    private final ObjectValue objectValue;

    public Relation(Table type, List<RelationPart> parts, ObjectValue objectValue) {
        this.type = type;
        this.parts = new ArrayList<>(parts);
        this.objectValue = objectValue;
    }

    /** The table whose rows this relation reads. */
    public Table type() {
        return type;
    }

    public List<RelationPart> parts() {
        return parts;
    }

    /** The object that each row becomes. */
    public ObjectValue objectValue() {
        return objectValue;
    }
}
