/*
 * Component model registered under type "QueryBuilder" at version 1. createComponent delegates to
 * createQueryEditor, which builds a QueryBuilder widget from this model and the given arguments;
 * the Map constructor hands stored values to ComponentModel.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

public class QueryBuilderContainer extends ComponentModel {
   public QueryBuilderContainer() {
   }

   public QueryBuilderContainer(Map source) {
      super(source);
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "QueryBuilder";
   }

   public QueryBuilder createQueryEditor(ArgumentMap arguments) {
      return new QueryBuilder(this, arguments);
   }

   @Override
   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createQueryEditor(arguments);
   }
}
