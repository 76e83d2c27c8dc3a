package t3.eldanex.gui.editor;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.AppSettings;
import app.utils.uuid.IntelliShellOptions;
import app.utils.uuid.ViewType;

/**
 * The documents view of a dual output pane that shows the values a script printed, a page of the
 * IntelliShell output limit at a time.
 */
class ScriptDocumentsView extends DocumentsView
{
   final DualOutputPane pane;

   ScriptDocumentsView(final DualOutputPane pane, final Composite parent, final KeyBuilder keyBuilder, final AppController controller,
         final AppSettings settings, final IntelliShellOptions options, final TabOpener tabOpener)
   {
      super(parent, keyBuilder, controller, ViewType.TREE_VIEW, options.getShellOutputLimit());
      this.pane = pane;
   }
}
