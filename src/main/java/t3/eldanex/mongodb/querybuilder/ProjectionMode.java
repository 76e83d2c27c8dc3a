package t3.eldanex.mongodb.querybuilder;

/**
 * What a projection field does: include or exclude the field, take a $slice of an array, or
 * apply a custom projection document.
 */
public enum ProjectionMode {
   INCLUDE("include"),
   EXCLUDE("exclude"),
   SLICE("slice"),
   CUSTOM("custom");

   private final String label;

   ProjectionMode(String label) {
      this.label = label;
   }

   @Override
   public String toString() {
      return this.label;
   }
}
