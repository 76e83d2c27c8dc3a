/*
 * Contract for editable query-builder elements; only endEdit has a default body, which is empty,
 * so implementers may leave it out.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

public interface Editable {
   void beginEdit();
   default void endEdit() {}
   void refreshDisplay();
   void clearValue();
   void reset();
   void setDragging(boolean b);
   boolean isValid();
   String[] getFieldNames();
   String[] getOperators();
   Map getProperties();
}
