package t3.eldanex.mongodb.querybuilder;

/**
 * How a clause group joins its members: the glue shown in the group's combo, in this order, and
 * the query operator it writes.
 */
public enum LogicalOperator {
   AND("AND", "$and"),
   OR("OR", "$or"),
   NOR("NOR", "$nor"),
   ELEM_MATCH("Array elemMatch", "$elemMatch"),
   NOT_ELEM_MATCH("Array not elemMatch", "$not.$elemMatch");

   private final String label;
   private final String internalName;

   LogicalOperator(String label, String internalName) {
      this.label = label;
      this.internalName = internalName;
   }

   /**
    * The name kept in saved state and used as the group's title.
    */
   public String getInternalName() {
      return this.internalName;
   }

   /**
    * The elemMatch variants open an array scope: the group then names an array field.
    */
   public boolean isElemMatch() {
      return this == ELEM_MATCH || this == NOT_ELEM_MATCH;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
