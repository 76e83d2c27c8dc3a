package t3.eldanex.gui.fieldeditor;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.model.ArrayValue;
import t3.utils.model.ObjectValue;
import t3.utils.model.PrimitiveValue;
import t3.utils.model.RelationValue;

/**
 * The changes that the field editor tree's menu and shortcuts ask of the document model's owner.
 */
interface FieldActionListener {

    void addOneToOne( RelationValue relation );

    void addFinalField( ObjectValue parent );

    void addArrayField( ObjectValue parent );

    void addObjectField( ObjectValue parent );

    void renameField( ObjectValue parent, String key );

    void setObjectAsElement( ArrayValue array );

    void setFinalValueAsElement( ArrayValue array );

    void setArrayAsElement( ArrayValue array );

    void clearArray( ArrayValue array );

    void editValue( PrimitiveValue value );

    void moveFieldUp( ObjectValue parent, String key );

    void moveFieldDown( ObjectValue parent, String key );

    /** Removes each field, given as the object holding it and its name. */
    void removeFields( List<Pair<ObjectValue, String>> fields );
}
