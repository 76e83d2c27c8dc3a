package t3.eldanex.gui.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the panels that show a shell's output: a composite that holds an output view and
 * brings it to the front when output is to be shown.
 */
abstract class ShellPanelBase extends Composite
{
   ShellPanelBase(final Composite parent, final int style)
   {
      super(parent, style);
   }


   public abstract ShellOutputView getOutputView();


   /**
    * Makes the given output view visible and lays the panel out around it.
    */
   protected void showOutput(final ShellOutputView outputView)
   {
      if (outputView == null || outputView.isDisposed()) return;

      outputView.setVisible(true);
      layout(true, true);
   }
}
