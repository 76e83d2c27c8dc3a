package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.components.ComponentModel;
import t3.utils.components.ComponentWidget;

/**
 * Model for the query editor component. The type "QueryBuilder" and version 1 identify it in a
 * stored component map.
 */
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

   /**
    * Every call creates a new editor bound to this model.
    */
   public QueryEditor createQueryEditor(ArgumentMap arguments) {
      return new QueryEditor(this, arguments);
   }

   @Override
   public ComponentWidget createComponent(ArgumentMap arguments) {
      return this.createQueryEditor(arguments);
   }
}
