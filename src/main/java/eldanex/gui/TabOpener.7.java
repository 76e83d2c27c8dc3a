package eldanex.gui;

import com.google.common.base.Strings;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import t3.compare.ui.ComparisonManager;
import t3.compare2.ComparisonTab;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.actions.BookmarkTab;
import t3.eldanex.gui.collection.CollectionEditor;
import t3.eldanex.gui.console.ConsoleTab;
import t3.eldanex.gui.content.ContentTab;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.documents.DocumentsTab;
import t3.eldanex.gui.editor.EditorTab;
import t3.eldanex.gui.editor.scripts.ui.ScriptTab;
import t3.eldanex.gui.fields.FieldEditorTab;
import t3.eldanex.gui.indexmanager.IndexManagerTab;
import t3.eldanex.gui.navigation.Navigator;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.reschema.ReschemaView;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.eldanex.gui.reschema.dialog.UnitDialogInput;
import t3.eldanex.gui.search.SearchTab;
import t3.eldanex.gui.server.ServerStatusTab;
import t3.eldanex.gui.server.ServerTab;
import t3.eldanex.gui.sqlmapping.SqlMappingTab;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.stats.StatsTab;
import t3.eldanex.gui.tips.TipsTab;
import t3.eldanex.gui.tabs2.BaseTab;
import eldanex.mongodb.app.AppController;
import t3.reports.Report;
import t3.reports.model.ReportBinding;
import t3.reports.view.ReportRegistry;
import t3.reports.view.ReportTab;
import t3.transfer.ExportTarget;
import t3.transfer.views.ViewProvider;
import app.utils.AppInfo;
import app.utils.CollationConverter;
import app.utils.EditionFeature;
import t3.utils.audit.AuditPanel;
import app.utils.connman.Connection2;
import t3.utils.containers.TabContainer;
import app.utils.docsview.DocumentsViewBase;
import t3.utils.export.core.SerializableExportSource;
import t3.utils.export.importer.ExportDialog;
import t3.utils.export.importer.ExportPage;
import t3.utils.export.tasks.ExportPanel;
import t3.utils.export.tasks.ExportSession;
import t3.utils.export.importer.ImportPage;
import t3.utils.export.tasks.sql.SqlImportPage;
import t3.utils.export.wizard.model.formats.ExportFormat;
import t3.utils.export.wizard.pages.ExportSettings;
import t3.utils.gui.messages.Messages;
import t3.utils.gui.wizard.ExportWizardDialog;
import t3.utils.prompts.ConnectionPrompt;
import t3.utils.query.ReportSource;
import t3.utils.settings.AppContext;
import t3.utils.settings.AppSettings;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.resources.ResourceOwner;
import t3.utils.tasks.resources.ResourceViewer;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TableDataSource;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.Workbench;

/**
 * Opens and locates the workbench tabs for schema exploration, reports, imports, exports and
 * reschema, and forwards tree actions to the navigator.
 */
public final class TabOpener implements TabContainer
{

   final Shell shell;

   private AppController mongoSession;

   private ReportRegistry reportRegistry;

   private Workbench workbench;

   Navigator navigator;

   private boolean busy;

   /**
    * Opens a schema explorer tab. When the active collection tab can supply a valid name and
    * connection, the report is built from that tab. Otherwise it falls back to the first item in
    * the navigator tree, and then to an empty untitled report.
    */
   void openSchemaTab()
   {
      if (!AppInfo.isFeatureEnabled(this.shell, EditionFeature.SCHEMA_EXPLORER))
         return;
      Report report;
      var activeHandler = activeHandler(workbench);
      var treeItems = navigator.getTreeView().getItems();
      // Only the first top-level tree item is looked at. An empty tree yields null, which leads to
      // the empty "Schema" report further down.
      Object selectedNode = ((treeItems == null || treeItems.length == 0) ? null : treeItems[0].getData());
      NamedDataSource dataSource = null;

      if (selectedNode instanceof CollectionNode || selectedNode instanceof TableDataSource)
      {
         dataSource = (NamedDataSource) selectedNode;
      }

      // A busy opener, a null handler, an invalid collection name or a handler without a
      // connection all mean the active tab is ignored in favour of the tree item.
      if (activeHandler == null || busy || isInvalidName(activeHandler.getCollectionName()) || activeHandler.getConnection() == null)
      {
         if (selectedNode instanceof CollectionNode || selectedNode instanceof TableDataSource)
         {
            // Table sources go through createForTable and collection nodes through create. Both
            // pass the same connection, database and name.
            if (dataSource instanceof TableDataSource)
               report = Report.createForTable(dataSource.getConnection(), true, dataSource.getDatabaseName(), dataSource.getName());
            else
               report = Report.create(dataSource.getConnection(), true, dataSource.getDatabaseName(), dataSource.getName());
         }
         else
         {
            // No usable tab or tree item is available, so a blank report opens under the bare
            // title "Schema" and the qualified-title step is skipped.
            report = new Report();
            openSchemaExplorer(new StyledString("Schema"), report).setFocus();
            return;
         }
      }
      else
      {
         report = Report.create(activeHandler.getConnection(), true, activeHandler.getDatabaseName(), activeHandler.getCollectionName());

         // Only handlers that are report sources give their current query text and projection to
         // the report. Other handlers get just connection, database and collection.
         if (activeHandler instanceof ReportSource)
         {
            report.setQuery(((ReportSource) activeHandler).getQueryText());
            report.setProjection(((ReportSource) activeHandler).getProjection());
         }
      }
      var title = new StyledString("Schema: ");

      // A tree-derived report gets a title qualified by connection and database. A report built
      // from the active tab shows only the collection name.
      if (dataSource != null)
         title.append(Connection2.qualifiedName(dataSource.getConnection(), dataSource.getDatabaseName(), report.getCollectionName()));
      else
         title.append(report.getCollectionName());

      openSchemaExplorer(title, report).setFocus();
   }

   /**
    * Makes sure the report's view or collection is loaded before the report opens. When loading is
    * deferred, the callback reopens the report on the UI thread.
    */
   private void connectAndOpenReport(ReportBinding binding, String reportName, Editor tabs)
   {
      var report = binding.getReport();
      Connection2 connection = report.getConnectionRef().get();

      if (report.isView())
      {
         // The callback can run off the UI thread, so asyncExec brings the tab work back onto the
         // display thread.
         var collection = connection.ensureViewLoaded(report.getDatabaseName(), (error) -> {
            Display.getDefault().asyncExec(() -> {
               openReportInView(binding, reportName, tabs);
            });
         });

         // A non-null result means the data is already loaded, so the report opens right away. A
         // null result leaves the opening to the callback.
         if (collection != null)
            openReportInView(binding, reportName, tabs);
      }
      else
      {
         var collection = connection.ensureCollectionLoaded(report.getDatabaseName(), true, (error) -> {
            Display.getDefault().asyncExec(() -> {
               openReportInView(binding, reportName, tabs);
            });
         });

         if (collection != null)
            openReportInView(binding, reportName, tabs);
      }
   }

   /**
    * Opens a report's binding in a view tab or a collection tab. It applies the bound filter,
    * names the tab after the report and loads the first page. If the target no longer exists, it
    * shows a message and opens nothing.
    */
   private void openReportInView(ReportBinding binding, String reportName, Editor tabs)
   {
      if (!AppInfo.isFeatureEnabled(getShell(), EditionFeature.COLLECTION_TAB))
         return;

      var report = binding.getReport();
      Connection2 connection = report.getConnectionRef().get();

      if (report.isView())
      {
         // The view is matched by exact name within the report's database. If nothing matches, the
         // result is null.
         var view = connection.listViews(report.getDatabaseName()).stream().filter((i) -> Objects.equals(i.name, report.getCollectionName())).findFirst().orElse(null);

         if (view == null)
         {
            Messages.showMessage(getShell(), "View could not be found.", "The view '" + report.getDatabaseName() + "." + report.getCollectionName() + "' on which this report is based, does no longer exist.");
            return;
         }
         var tab = openViewTab(tabs, binding.getDatabaseName(), view, report.getConnectionRef().get());
         tab.setDatabaseName(binding.getDatabaseName());
         tab.setCollectionName(binding.getCollectionName());
         tab.setReportName(reportName);

         // Document filters are turned to JSON text, and any other non-null filter uses its
         // toString. A missing filter becomes the empty query "{}".
         if (binding.getFilter() instanceof Document)
            tab.setFilterText(CollationConverter.toJson((Document) binding.getFilter()));
         else if (binding.getFilter() != null)
            tab.setFilterText(binding.getFilter().toString());
         else
            tab.setFilterText("{}");

         int pageSize;

         // The connection's own page size takes precedence, and the application-wide setting
         // applies only without a connection. The page loads from offset 0.
         if (connection != null)
         {
            pageSize = connection.getConnection().getPageSize();
         }
         else
         {
            pageSize = AppSettings.getInstance().getPageSize();
         }
         tab.reloadPage(pageSize, 0);
      }
      else
      {
         // The collection list is matched by exact name. An empty Optional means the collection
         // was dropped after the report was saved.
         var collection = connection.listCollections(report.getDatabaseName(), true).stream().filter((i) -> Objects.equals(i, report.getCollectionName())).findFirst();

         if (!collection.isPresent())
         {
            Messages.showMessage(getShell(), "Collection could not be found.", "The collection '" + report.getDatabaseName() + "." + report.getCollectionName() + "' on which this report is based, does no longer exist.");
            return;
         }
         var tab = openCollectionTabIn(tabs, binding.getDatabaseName(), binding.getCollectionName(), report.getConnectionRef().get());
         tab.setDatabaseName(binding.getDatabaseName());
         tab.setCollectionName(binding.getCollectionName());
         tab.setReportName(reportName);

         if (binding.getFilter() instanceof Document)
            tab.setFilterText(CollationConverter.toJson((Document) binding.getFilter()));
         else if (binding.getFilter() != null)
            tab.setFilterText(binding.getFilter().toString());
         else
            tab.setFilterText("{}");

         int pageSize;

         if (connection != null)
         {
            pageSize = connection.getConnection().getPageSize();
         }
         else
         {
            pageSize = AppSettings.getInstance().getPageSize();
         }
         tab.reloadPage(pageSize, 0);
      }
   }

   /**
    * Each lookup returns the editor's tab of the given class, cast to that type. A null result
    * means no such tab is present.
    */
   ComparisonTab lookupComparisonTab(Editor tabs)
   {
      return (ComparisonTab) tabs.getTab(ComparisonTab.class);
   }

   ComparisonManager lookupComparisonManager(Editor tabs)
   {
      return (ComparisonManager) tabs.getTab(ComparisonManager.class);
   }

   StatsTab lookupStatsTab(Editor tabs)
   {
      return (StatsTab) tabs.getTab(StatsTab.class);
   }

   ContentTab lookupContentTab(Editor tabs)
   {
      return (ContentTab) tabs.getTab(ContentTab.class);
   }

   CollectionTab2 lookupCollectionTab2(Editor tabs)
   {
      return (CollectionTab2) tabs.getTab(CollectionTab2.class);
   }

   CollectionTab lookupCollectionTab(Editor tabs)
   {
      return (CollectionTab) tabs.getTab(CollectionTab.class);
   }

   CollectionEditor lookupCollectionEditor(Editor tabs)
   {
      return (CollectionEditor) tabs.getTab(CollectionEditor.class);
   }

   DocumentsTab lookupDocumentsTab(Editor tabs)
   {
      return (DocumentsTab) tabs.getTab(DocumentsTab.class);
   }

   BaseTab lookupBaseTab(Editor tabs)
   {
      return (BaseTab) tabs.getTab(BaseTab.class);
   }

   AggregationComposite lookupAggregation(Editor tabs)
   {
      return (AggregationComposite) tabs.getTab(AggregationComposite.class);
   }

   SearchTab lookupSearchTab(Editor tabs)
   {
      return (SearchTab) tabs.getTab(SearchTab.class);
   }

   ImportPage lookupImportPage(Editor tabs)
   {
      return (ImportPage) tabs.getTab(ImportPage.class);
   }

   ExportDialog lookupExportDialog(Editor tabs)
   {
      return (ExportDialog) tabs.getTab(ExportDialog.class);
   }

   SqlImportPage lookupSqlImportPage(Editor tabs)
   {
      return (SqlImportPage) tabs.getTab(SqlImportPage.class);
   }

   ExportPanel lookupExportPanel(Editor tabs)
   {
      return (ExportPanel) tabs.getTab(ExportPanel.class);
   }

   ExportSession lookupExportSession(Editor tabs)
   {
      return (ExportSession) tabs.getTab(ExportSession.class);
   }

   ExportPage lookupExportPage(Editor tabs)
   {
      return (ExportPage) tabs.getTab(ExportPage.class);
   }

   ExportSettings lookupExportSettings(Editor tabs)
   {
      return (ExportSettings) tabs.getTab(ExportSettings.class);
   }

   EditorTab lookupEditorTab(Editor tabs)
   {
      return (EditorTab) tabs.getTab(EditorTab.class);
   }

   SqlTab lookupSqlTab(Editor tabs)
   {
      return (SqlTab) tabs.getTab(SqlTab.class);
   }

   IndexManagerTab lookupIndexManagerTab(Editor tabs)
   {
      return (IndexManagerTab) tabs.getTab(IndexManagerTab.class);
   }

   ServerTab lookupServerTab(Editor tabs)
   {
      return (ServerTab) tabs.getTab(ServerTab.class);
   }

   ServerStatusTab lookupServerStatusTab(Editor tabs)
   {
      return (ServerStatusTab) tabs.getTab(ServerStatusTab.class);
   }

   ReportTab lookupReportTab(Editor editor)
   {
      return (ReportTab) editor.getTab(ReportTab.class);
   }

   ConsoleTab lookupConsoleTab(Editor tabs)
   {
      return (ConsoleTab) tabs.getTab(ConsoleTab.class);
   }

   ViewProvider lookupViewProvider(Editor tabs)
   {
      return (ViewProvider) tabs.getTab(ViewProvider.class);
   }

   ReschemaView lookupReschemaView(Editor tabs)
   {
      return (ReschemaView) tabs.getTab(ReschemaView.class);
   }

   DataMaskingTab lookupDataMaskingTab(Editor tabs)
   {
      return (DataMaskingTab) tabs.getTab(DataMaskingTab.class);
   }

   SqlMappingTab lookupSqlMappingTab(Editor tabs)
   {
      return (SqlMappingTab) tabs.getTab(SqlMappingTab.class);
   }

   FieldEditorTab lookupFieldEditorTab(Editor tabs)
   {
      return (FieldEditorTab) tabs.getTab(FieldEditorTab.class);
   }

   CollectionHandler lookupCollectionHandler(Editor tabs)
   {
      return (CollectionHandler) tabs.getTab(CollectionHandler.class);
   }

   TipsTab lookupTipsTab(Editor tabs)
   {
      return (TipsTab) tabs.getTab(TipsTab.class);
   }

   ScriptTab lookupScriptTab(Editor tabs)
   {
      return (ScriptTab) tabs.getTab(ScriptTab.class);
   }

   ResourceOwner lookupResourceOwner(Editor tabs)
   {
      return (ResourceOwner) tabs.getTab(ResourceOwner.class);
   }

   BookmarkTab lookupBookmarkTab(Editor tabs)
   {
      return (BookmarkTab) tabs.getTab(BookmarkTab.class);
   }

   AuditPanel lookupAuditPanel(Editor tabs)
   {
      return (AuditPanel) tabs.getTab(AuditPanel.class);
   }

   /**
    * Picks the documents view for the current context in a fixed order. A collection tab counts
    * only while it is active, but every later kind is taken as soon as it exists. The file editor
    * is checked after the content tab even though it is looked up before it. Returns null when
    * none is present.
    */
   protected DocumentsViewBase findActiveTabProvider(Editor tabs)
   {
      var collectionTab = lookupCollectionTab2(tabs);
      var inAppEditor = lookupDocumentsTab(tabs);
      var mongoViewer = lookupBaseTab(tabs);
      var aggregation = lookupAggregation(tabs);
      var sqlTab = lookupSqlTab(tabs);
      var fileEditor = lookupEditorTab(tabs);
      var blobManager = lookupContentTab(tabs);

      if (collectionTab != null && collectionTab.isActive())
      {
         return collectionTab;
      }
      else if (inAppEditor != null)
      {
         return inAppEditor;
      }
      else if (mongoViewer != null)
      {
         return mongoViewer;
      }
      else if (aggregation != null)
      {
         return aggregation.getActiveDocsView();
      }
      else if (sqlTab != null)
      {
         return sqlTab.getResultsView();
      }
      else if (blobManager != null)
      {
         return blobManager.getResultsView();
      }
      else if (fileEditor != null)
      {
         return fileEditor.getResultsView();
      }
      return null;
   }

   public ConnectionTreeView getViewTree()
   {
      return navigator.getTreeView();
   }

   public TaskManager getCodeFacade()
   {
      return navigator.getCodeFacade();
   }

   public ResourceViewer getSessionFacade()
   {
      return navigator.getSessionFacade();
   }

   public void refreshView()
   {
      navigator.refreshView();
   }

   public void collapseView()
   {
      navigator.collapseView();
   }

   public Optional findSelection()
   {
      return navigator.findSelection();
   }

   public String getLastSelectedLanguage()
   {
      return AppContext.getInstance().getSection("CodeGeneration").getString("lastSelectedLanguage");
   }

   /**
    * Registering the registry also installs this opener as its report handler. A report request
    * then arrives as binding, name and editor, and those arguments are cast accordingly.
    */
   public void setReportRegistry(ReportRegistry reportRegistry)
   {
      this.reportRegistry = reportRegistry;
      this.reportRegistry.setHandler((a, b, c) -> onReportRequested((ReportBinding) a, (String) b, (Editor) c));
   }

   public ReportRegistry getReportRegistry()
   {
      return reportRegistry;
   }

   public void setMongoSession(AppController relationalSession)
   {
      this.mongoSession = relationalSession;
   }

   public void setInput2(List list)
   {
      navigator.getTreeView().getViewer().setInput(list);
   }

   public void setEditable(boolean editable)
   {
      navigator.getTreeView().setEditable(editable);
   }

   private void openCsvImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("CSV Import");
      tabs.addItem(item);

      ExportDialog dialog = ExportDialog.create(control, item, null, source, databaseName, collectionName);
      item.setControl(dialog);
      applyBasicSelection(getShell());
   }

   private void openCollectionImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("Collection Import");
      tabs.addItem(item);

      ExportPage importWizard = ExportPage.create(control, item, source, databaseName, collectionName);
      item.setControl(importWizard);

      applyBasicSelection(getShell());
   }

   public ExportPanel openImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl origin)
   {
      Editor sash = origin.getEditor();
      // Position -1 is passed to createItem here, the same value openExportSession uses for its
      // position.
      ComboField item = sash.createItem(origin, -1, false);
      item.setShowClose(true);
      sash.addItem(item);

      ExportPanel fileImport = ExportPanel.create(origin, item, source, databaseName, collectionName);
      item.setControl(fileImport);

      applyBasicSelection(getShell());

      return fileImport;
   }

   public ExportSession openExportSession(ExportTarget target, FocusableControl control)
   {
      return openExportSessionAt(-1, target, control);
   }

   public ExportSession openExportSessionAt(int position, ExportTarget target, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, position, false);
      item.setShowClose(true);
      tabs.addItem(item);

      ExportSession panel = ExportSession.create(control, item, target.getSource().getConnectionName(), target, target.getOptions());
      item.setControl(panel);

      applyBasicSelection(getShell());

      return panel;
   }

   public void openExportTab(List selection, ExportFormat mode, String currentCollection)
   {
      FocusableControl control = workbench.activeControl();
      openExportTabIn(selection, mode, currentCollection, control);
   }

   /**
    * Does nothing if the shell is disposed, or if the active editor is missing or disposed. For
    * mongodump exports, it first needs a session for every selected source.
    */
   public void openExportTabIn(List selection, ExportFormat mode, String currentCollection, FocusableControl control)
   {
      if (getShell().isDisposed())
         return;

      // A session is requested for each source only in mongodump mode. Other formats open without
      // that check.
      if (ExportFormat.MONGODUMP.equals(mode))
      {
         if (hasUnlicensedItems(selection))
            return;
      }
      Telemetry.INSTANCE.logOpenExportTab(selection, mode, currentCollection);

      Editor tabs = control.getEditor();

      if (tabs == null || tabs.isDisposed())
         return;

      // The item is added to the editor only after its settings are configured and its control is
      // set.
      ComboField item = tabs.createExportItem(control);
      item.setShowClose(true);
      ExportSettings fileExport = ExportSettings.create(control, item);
      fileExport.configure(selection, mode);
      item.setText("Export");
      item.setControl(fileExport);
      tabs.addItem(item);
      applyExportSettings(getShell(), fileExport);
   }

   // True as soon as no session could be obtained for one of the selected sources
   private boolean hasUnlicensedItems(List selection)
   {
      var found = false;

      for (var n : selection)
      {
         SerializableExportSource expSource = (SerializableExportSource) n;

         var prompt = new ConnectionPrompt(AppSettings.getInstance());
         var createSession = prompt.requestSession(getShell(), expSource.getConnection());
         Object session = createSession.get();

         if (session == null)
         {
            found = true;
            break;
         }
      }
      return found;
   }

   public void openJsonImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);

      ImportPage importWizard = ImportPage.create(control, item, source, databaseName, collectionName);
      item.setText("JSON Import");
      item.setControl(importWizard);
      tabs.addItem(item);

      applyBasicSelection(getShell());
   }

   /**
    * Returns false, without logging telemetry or opening a tab, when SQL import is not enabled for
    * this edition.
    */
   private boolean openSqlImportTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      if (!AppInfo.isFeatureEnabled(shell, EditionFeature.SQL_IMPORT))
         return false;
      Telemetry.INSTANCE.logOpenedSqlImportTab();

      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);

      SqlImportPage importWizard = SqlImportPage.create(control, item, source, databaseName, collectionName);
      item.setControl(importWizard);
      tabs.addItem(item);

      applyBasicSelection(getShell());

      return true;
   }

   /**
    * Returns false when reschema is not enabled. Otherwise it always opens the tab and returns
    * true, whether or not a unit is added.
    */
   private boolean openReschemaTab(Connection2 source, String databaseName, String collectionName, FocusableControl control)
   {
      if (!AppInfo.isFeatureEnabled(shell, EditionFeature.RESCHEMA))
         return false;

      Editor tabs = control.getEditor();
      ComboField item = tabs.createItem(control, false);
      item.setShowClose(true);
      item.setText("Reschema");

      ReschemaView view = ReschemaView.create(control, item);
      item.setControl(view);
      tabs.addItem(item);

      // An initial unit is offered only for a concrete user collection. A missing source, an empty
      // database or collection name, or a "system." collection opens the view without a unit.
      if (source != null && !Strings.isNullOrEmpty(databaseName) && !Strings.isNullOrEmpty(collectionName) && !collectionName.startsWith("system."))
      {
         var dialogInput = new UnitDialogInput("Add new reschema unit", false, true, true, new ScanConfig());

         // The unit is added only when the dialog returns 0. It is keyed by the connection's host
         // together with the database and collection names.
         if (new ExportWizardDialog(getShell(), dialogInput).open() == 0)
            view.addUnit(dialogInput.getResult(), new CollectionRef(source.getConnection().getHost(), databaseName, collectionName));
      }
      return true;
   }

}
