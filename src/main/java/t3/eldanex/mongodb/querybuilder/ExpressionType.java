package t3.eldanex.mongodb.querybuilder;

/**
 * The operators a query criterion can apply to its field, in the order the operator combo lists
 * them; the range operators take a lower and an upper bound.
 */
public enum ExpressionType {
   EQUALS("equals"),
   NOT_EQUAL("not equals"),
   GT("greater than"),
   GTE("greater than or equals"),
   LT("less than"),
   LTE("less than or equals"),
   LTLT("between (a < x < b)"),
   LTLE("between (a < x <= b)"),
   LELT("between (a <= x < b)"),
   LELE("between (a <= x <= b)"),
   IN("in"),
   NIN("not in"),
   ALL("all"),
   CONTAINS("contains"),
   DOES_NOT_CONTAIN("does not contain"),
   STARTS_WITH("starts with"),
   DOES_NOT_START_WITH("does not start with"),
   ENDS_WITH("ends with"),
   DOES_NOT_END_WITH("does not end with"),
   EXISTS("exists"),
   DOES_NOT_EXIST("does not exist"),
   IS_NULL("is null"),
   IS_NOT_NULL("is not null"),
   TYPE("has type"),
   DOES_NOT_HAVE_TYPE("does not have type"),
   TEXT_INDEX_SEARCH("text index search"),
   CUSTOM("custom");

   private final String label;

   ExpressionType(String label) {
      this.label = label;
   }

   /**
    * The operator whose combo text is given, or null when none has it.
    */
   public static ExpressionType getByString(String text) {
      for (ExpressionType type : values()) {
         if (type.label.equals(text)) {
            return type;
         }
      }
      return null;
   }

   public boolean isRangeOperator() {
      return this == LTLT || this == LTLE || this == LELT || this == LELE;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
