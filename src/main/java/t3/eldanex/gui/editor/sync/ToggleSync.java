package t3.eldanex.gui.editor.sync;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.ToolItem;

/**
 * Keeps the check state of a tool item in step with a boolean source.
 */
public class ToggleSync
{
   private ToggleSync()
   {
   }


   /**
    * @return a task that sets the item's selection from the source each time it runs
    */
   public static Runnable sync(final ToolItem item, final BooleanSupplier state)
   {
      return () -> {
         if (!item.isDisposed()) item.setSelection(state.getAsBoolean());
      };
   }
}
