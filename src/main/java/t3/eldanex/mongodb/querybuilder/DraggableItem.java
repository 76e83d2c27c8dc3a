package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.widgets.Composite;

/**
 * Base row item for {@link SortContainer2}.
 */
public class DraggableItem extends Composite {
   protected SortContainer2 container;

   public DraggableItem(Composite parent, int style, SortContainer2 container) {
      super(parent, style);
      this.container = container;
   }

   void refreshItem() {
   }

   /**
    * These defaults make a plain item empty and excluded, so it is left out of the generated sort.
    */
   public boolean isEmpty() {
      return true;
   }

   public String toExpressionString() {
      return "";
   }

   public boolean isIncluded() {
      return false;
   }

   public void setIncluded(boolean include) {
   }
}
