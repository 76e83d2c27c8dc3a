/*
 * Composite inside a floating panel that remembers the JFace Window hosting it, so code holding
 * only the composite, such as popOutOperations, can close that window.
 */
package t3.eldanex.gui.panes;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class PopupContent extends Composite {
   final FloatingPanelWindow dialog;
   private final Window window;

   public PopupContent(FloatingPanelWindow parent, Composite parentComposite, int style, Window window) {
      super(parentComposite, style);
      this.dialog = parent;
      this.window = window;
   }

   public Window getWindow() {
      return this.window;
   }
}
