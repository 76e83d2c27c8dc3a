package t3.eldanex.gui.editor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import app.utils.docsview.ArrayDocumentView;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.docsview.KeyBuilder;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;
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


   /**
    * A cursor's batch, which the shell prints as an array, is shown as its documents.
    */
   @Override
   public void showDocuments(final List docs)
   {
      if (docs.size() == 1 && docs.get(0) instanceof ArrayField batch) {
         super.showDocuments(batch.getElements().stream()
               .map(document -> DocumentCodec.fromDocument(DocumentCodec.toDocument((Database) document))).toList());
      } else {
         super.showDocuments(docs);
      }
   }
}
