/*
 * Component model registered under type "TextSearchInput" at version 1, with createComponent
 * building a TextSearchWidget.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;

public class TextSearchContainer extends ComponentModel {
   public TextSearchContainer() {
   }

   public TextSearchContainer(Map source) {
      super(source);
   }

   public int getVersion() {
      return 1;
   }

   public String getType() {
      return "TextSearchInput";
   }

   public TextSearchWidget createTextSearchWidget(ArgumentMap arguments) {
      return new TextSearchWidget(this, arguments);
   }

   final String getText()
   {
      // Reads the "input.text" value; returns null when it is absent, and the cast throws
      // ClassCastException if a non-string is stored there.
      return (String) getProperty("input.text");
   }

   /** The stored value of the given property; null when none is stored. */
   Object getProperty(String key) {
      return values.get(key);
   }

   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createTextSearchWidget(arguments);
   }
}
