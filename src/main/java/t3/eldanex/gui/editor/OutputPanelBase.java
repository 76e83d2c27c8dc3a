package t3.eldanex.gui.editor;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.WidgetUtils;

/**
 * An output tab's panel: it stacks its views and shows one at a time, and closes with its tab.
 */
public class OutputPanelBase extends Composite
{
   private final StackLayout stackLayout = new StackLayout();

   OutputPanelBase(final Composite parent, final int style)
   {
      super(parent, style);
      setLayout(stackLayout);
   }


   /**
    * Brings the given view of this panel to the top.
    */
   void showOutput(final Control output)
   {
      if (WidgetUtils.isDisposed(output)) return;

      stackLayout.topControl = output;
      layout(true, true);
   }


   /**
    * Closes the tab that holds this panel, and the panel with it.
    */
   public void close()
   {
      final CTabItem tabItem = WidgetUtils.getCTabItem(this);
      if (tabItem != null && !tabItem.isDisposed()) tabItem.dispose();
      if (!isDisposed()) dispose();
   }
}
