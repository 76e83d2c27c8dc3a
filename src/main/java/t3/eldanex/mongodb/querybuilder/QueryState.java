package t3.eldanex.mongodb.querybuilder;

import java.util.Map;

import t3.utils.state.StateObject;

/**
 * Saved state of a clause group: its glue and the saved values of its members.
 */
public class QueryState extends StateObject {
   private static final long serialVersionUID = 1L;

   public QueryState() {
   }

   public QueryState(Map values) {
      super(values);
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "GroupContainer";
   }

   /**
    * The saved glue; AND when none was saved or the name is unknown.
    */
   public LogicalOperator getGlue() {
      Object name = get("glue");
      for (LogicalOperator op : LogicalOperator.values()) {
         if (op.getInternalName().equals(name)) {
            return op;
         }
      }
      return LogicalOperator.AND;
   }
}
