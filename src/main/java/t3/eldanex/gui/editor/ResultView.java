package t3.eldanex.gui.editor;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import app.utils.docsview.ArrayDocumentView;
import app.utils.docsview.KeyBuilder;
import t3.utils.json.JsonFormatter;
import app.utils.uuid.AppSettings;

/**
 * The documents view of a dual output pane that shows the result of a query run in IntelliShell.
 */
class ResultView extends ArrayDocumentView
{
   final DualOutputPane pane;

   ResultView(final DualOutputPane pane, final Composite parent, final KeyBuilder keyBuilder, final AppController controller,
         final AppSettings settings, final JsonFormatter formatter, final TabOpener tabOpener)
   {
      super(parent, keyBuilder, controller);
      this.pane = pane;
   }
}
