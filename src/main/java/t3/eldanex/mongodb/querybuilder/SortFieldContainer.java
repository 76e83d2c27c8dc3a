/*
 * Component model registered under type "SortField" at version 1; createComponent builds a
 * SortFieldWidget from the arguments, and the Map constructor passes stored values to
 * ComponentModel.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;

public class SortFieldContainer extends ComponentModel {
   public SortFieldContainer() {
   }

   public SortFieldContainer(Map source) {
      super(source);
   }

   public int getVersion() {
      return 1;
   }

   public String getType() {
      return "SortField";
   }

   public SortFieldWidget createSortFieldWidget(ArgumentMap arguments) {
      return new SortFieldWidget(this, arguments);
   }

   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createSortFieldWidget(arguments);
   }
}
