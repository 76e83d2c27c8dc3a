/*
 * Hosts two output views in one pane. One is a document view that shows a single execution result.
 * The other is a documents view that shows script results as a read-only item. Each show method
 * copies the connection, duration and database or collection name onto its own view, loads the
 * content, and then passes that view to the inherited showOutput. The static outputsVisible flag
 * is shared by every pane. setOutputsVisible updates it together with the live views, and views
 * created later read it as their expand-on-load default.
 */
package t3.eldanex.gui.editor;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import app.utils.docsview.ArrayDocumentView;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import t3.utils.json.JsonFormatter;
import t3.utils.query.execution.entries.ResultEntry;
import t3.utils.query.execution.entries.ScriptResultEntry;
import t3.utils.query.results.ExecutionResult;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * An output pane holding both a result view and a script result view
 *
 */
public class DualOutputPane extends OutputPanelBase
{
   private final ArrayDocumentView  resultOutput;
   private final DocumentsView      scriptOutput;
   /**
    * Static, so one setting covers all panes; the create methods read it to seed expandOnLoad on
    * new views.
    */
   static boolean                   outputsVisible = true;
   private final boolean            wordWrap;

   
   DualOutputPane(final Composite parent, final TabOpener tabOpener, final boolean wordWrap)
   {
      super(parent, SWT.NONE);
      // Must be assigned before the two create calls, because both read wordWrap; assigned any
      // later, they would see the default false.
      this.wordWrap = wordWrap;
      this.resultOutput = createResultOutput(this, tabOpener);
      this.scriptOutput = createScriptOutput(this, tabOpener);
   }
   

   /**
    * Sets whether to automatically expand the output documents
    * @param expanded
    */
   void setOutputsVisible(final boolean expanded)
   {
      // Disposed views are skipped, but the shared flag below is still updated so that panes
      // created later pick up the new value.
      if (!WidgetUtils.isDisposed(resultOutput)) resultOutput.setExpandOnLoad(expanded);
      if (!WidgetUtils.isDisposed(scriptOutput)) scriptOutput.setExpandOnLoad(expanded);
      outputsVisible = expanded;
   }


   /**
    * Show output from an execution result
    * @param entry
    */
   void showResult(final ResultEntry entry)
   {
      final ExecutionResult executionResult = entry.getResult();
      
      // The connection is set even when the result is null, so the view is still bound to the
      // entry's connection.
      resultOutput.setConnection(entry.getConnection());
      
      if (executionResult != null) {
         resultOutput.setDuration(executionResult.getDuration());
         // A namespace supplies both database and collection names; without one, only the database
         // name is set from getDatabase, and no collection name is set.
         if (executionResult.getNamespace() != null) {
            resultOutput.setDatabaseName(executionResult.getNamespace().getDatabaseName());
            resultOutput.setCollectionName(executionResult.getNamespace().getCollectionName());
         } else if (executionResult.getDatabase() != null) {
            resultOutput.setDatabaseName(executionResult.getDatabase().getName());
         }
      }
      // The single view node is wrapped in a one-element list to fit the list-based showDocuments
      // call.
      resultOutput.showDocuments(List.of(entry.getViewNode()));

      showOutput(resultOutput);
   }


   void showScriptResult(final ScriptResultEntry entry)
   {
      final ExecutionResult executionResult = entry.getResult();
      
      scriptOutput.setConnection(entry.getConnection());
      
      if (executionResult != null) {
         scriptOutput.setDuration(executionResult.getDuration());
         if (executionResult.getNamespace() != null) {
            scriptOutput.setDatabaseName(executionResult.getNamespace().getDatabaseName());
            scriptOutput.setCollectionName(executionResult.getNamespace().getCollectionName());
         } else if (executionResult.getDatabase() != null) {
            scriptOutput.setDatabaseName(executionResult.getDatabase().getName());
         }
      }
      // The script result is shown as a read-only item built from the entry's toolbar, not as a
      // list of documents.
      scriptOutput.createReadOnlyItem(entry.getToolBar());

      showOutput(scriptOutput);
   }


   private ArrayDocumentView createResultOutput(final Composite parent, final TabOpener tabOpener)
   {
      // This pane is passed both as the owner and as the parent composite, since
      // createResultOutput is called with this as parent.
      final ArrayDocumentView resultOutput = new ResultView(this, parent, KeyBuilder.INTELLISHELL, tabOpener.getMongoService(), AppSettings.getInstance(), new JsonFormatter(), tabOpener);
      resultOutput.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      // The export flag is taken from the wordWrap value given to the constructor.
      resultOutput.setExportable(wordWrap);
      resultOutput.setFilter("IntelliShell output");
      resultOutput.setExpandOnLoad(outputsVisible);
      return resultOutput;
   }
   
   
   private DocumentsView createScriptOutput(final Composite parent, final TabOpener tabOpener)
   {
      final DocumentsView scriptOutput = new ScriptDocumentsView(this, parent, KeyBuilder.INTELLISHELL, tabOpener.getMongoService(), AppSettings.getInstance(), AppSettings.getInstance().getIntelliShellOptions(), tabOpener);
      scriptOutput.setExportable(wordWrap);
      scriptOutput.setFilter("IntelliShell Output");
      scriptOutput.setExpandOnLoad(outputsVisible);
      
      return scriptOutput;
   }
}
