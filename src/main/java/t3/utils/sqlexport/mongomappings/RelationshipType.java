package t3.utils.sqlexport.mongomappings;

import java.util.function.Supplier;

/**
 * The kinds of relationship a field can be given, with their display text and class.
 */
public enum RelationshipType {
    FOREIGN_KEY("Foreign key (separate table)", ForeignKeyRelationship.class, ForeignKeyRelationship::new);

    private final String displayText;
    private final Class<? extends Relationship> relationshipClass;
    private final Supplier<? extends Relationship> factory;

    RelationshipType(String displayText, Class<? extends Relationship> relationshipClass, Supplier<? extends Relationship> factory) {
        this.displayText = displayText;
        this.relationshipClass = relationshipClass;
        this.factory = factory;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Class<? extends Relationship> getRelationshipClass() {
        return relationshipClass;
    }

    public Relationship createRelationship() {
        return factory.get();
    }

    /**
     * Object fields take object relationships and array fields array relationships.
     */
    public boolean isApplicableFor(Class fieldMappingClass) {
        if (ObjectFieldMapping.class.isAssignableFrom(fieldMappingClass)) {
            return ObjectRelationship.class.isAssignableFrom(relationshipClass);
        }
        if (ArrayFieldMapping.class.isAssignableFrom(fieldMappingClass)) {
            return ArrayRelationship.class.isAssignableFrom(relationshipClass);
        }
        return false;
    }

    /**
     * The type of the given relationship class, or null when none is.
     */
    public static RelationshipType forClass(Class relationshipClass) {
        for (RelationshipType type : values()) {
            if (type.relationshipClass.equals(relationshipClass)) {
                return type;
            }
        }
        return null;
    }
}
