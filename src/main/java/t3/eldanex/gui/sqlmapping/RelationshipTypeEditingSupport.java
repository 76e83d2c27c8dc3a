/*
 * Combo-box cell editing for the relationship type of a FieldMapping in a tree viewer. getItems
 * offers the RelationshipType values that apply to the mapping's class. getSelectedValue derives
 * the current type from the class of the mapping's relationship. setSelectedValue replaces the
 * relationship with a new one created from the chosen type. Read-only mappings and mappings
 * without a parent cannot be edited. A replacement happens only when the chosen class differs from
 * the current one and matches the mapping kind: object relationships go on an ObjectFieldMapping,
 * array relationships on an ArrayFieldMapping.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.mongomappings.ArrayFieldMapping;
import t3.utils.sqlexport.mongomappings.ArrayRelationship;
import t3.utils.sqlexport.mongomappings.FieldMapping;
import t3.utils.sqlexport.mongomappings.ObjectFieldMapping;
import t3.utils.sqlexport.mongomappings.ObjectRelationship;
import t3.utils.sqlexport.mongomappings.Relationship;
import t3.utils.sqlexport.mongomappings.RelationshipType;
import t3.utils.widgets.ComboEditingSupport;

class RelationshipTypeEditingSupport extends ComboEditingSupport {

    public RelationshipTypeEditingSupport(TreeViewer viewer) {
        super(viewer);
    }
    @Override
    protected boolean canEdit(Object object) {
        final FieldMapping relationshipField = (FieldMapping)object;
        // Both conditions must hold: a read-only mapping or one with no parent stays locked.
        return !relationshipField.isReadOnly() && relationshipField.getParent() != null;
    }

    protected String toLabel(final RelationshipType object) {
        return object.getDisplayText();
    }
    
    protected RelationshipType relationshipTypeOf(final Object object) {
        final FieldMapping relationshipField = (FieldMapping)object;
        final Relationship relationshipValue = relationshipField.getRelationship();
        // The lookup uses the relationship's runtime class, so the mapping must already hold a
        // non-null relationship.
        return RelationshipType.forClass(relationshipValue.getClass());
    }

    protected void setRelationship(final Object object, final RelationshipType relationshipType) {
        final FieldMapping relationshipField = (FieldMapping)object;
        Relationship interimRelationship = relationshipField.getRelationship();
        // A null selection leaves the relationship unchanged.
        if (relationshipType != null) {
            final Class relationshipClass = relationshipType.getRelationshipClass();
            // Choosing the type already in place does nothing, so the existing relationship keeps
            // its settings instead of being replaced by a fresh default.
            if (!Objects.equals(interimRelationship.getClass(), relationshipClass)) {
                // A type whose class fits neither the object branch nor the array branch for this
                // mapping is ignored without change.
                if ((relationshipField instanceof ObjectFieldMapping) && ObjectRelationship.class.isAssignableFrom(relationshipClass)) {
                    interimRelationship = relationshipType.createRelationship();
                    ((ObjectFieldMapping)relationshipField).setRelationship((ObjectRelationship)interimRelationship);
                }
                else if ((relationshipField instanceof ArrayFieldMapping) && ArrayRelationship.class.isAssignableFrom(relationshipClass)) {
                    interimRelationship = relationshipType.createRelationship();
                    ((ArrayFieldMapping)relationshipField).setRelationship((ArrayRelationship)interimRelationship);
                }
            }
        }
    }

    protected RelationshipType[] applicableTypes(final Object object) {
        final FieldMapping relationshipField = (FieldMapping)object;
        // Filters every enum value by the mapping's runtime class and keeps enum declaration
        // order, so the combo lists only the types this mapping accepts.
        return Arrays.stream(RelationshipType.values())
                     .filter(value -> value.isApplicableFor(relationshipField.getClass()))
                     .toArray(RelationshipType[]::new);
    }

    @Override
    protected Object[] getItems(final Object object) {
        return applicableTypes(object);
    }

    @Override
    protected void setSelectedValue(final Object object, final Object value) {
        setRelationship(object, (RelationshipType)value);
    }

    @Override
    protected Object getSelectedValue(final Object object) {
        return relationshipTypeOf(object);
    }

    @Override
    protected String getLabel(final Object object) {
        return toLabel((RelationshipType)object);
    }
}
