/*
 * Component model registered under type "SortContainer" at version 1; createComponent builds a
 * SortContainer2 widget from the arguments, and the Map constructor passes stored values to
 * ComponentModel.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;

public class SortContainer extends ComponentModel {
   public SortContainer() {
   }

   public SortContainer(Map source) {
      super(source);
   }

   public int getVersion() {
      return 1;
   }

   public String getType() {
      return "SortContainer";
   }

   public SortContainer2 createSortWidget(ArgumentMap arguments) {
      return new SortContainer2(this, arguments);
   }

   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createSortWidget(arguments);
   }
}
