/*
 * Displays pages of MongoDB query results in a switchable tree, table or JSON panel, and runs the
 * document edits offered from its toolbars and menus. A paging bar moves pageOffset through
 * documentList, a cache of fetched documents. Cached ranges are shown directly and other ranges
 * are handed to fetchPage, while a status bar shows a delayed progress bar and a cancel button
 * during operations. Edits check the read-only lock and the busy flag, disable the controls and
 * pass the work to the controller, whose callbacks come back through this view's listener methods.
 * showStatus sets busy and clears operationPending, so callers set operationPending afterwards;
 * finishOperation undoes both, and results count only for the request held in currentRequest.
 */
package t3.utils.docsview;

import app.utils.docsview.ActiveViewKind;
import app.utils.docsview.AddColumnListener;
import app.utils.docsview.CancelListener;
import app.utils.docsview.ClearSelectionListener;
import app.utils.docsview.CollapseSelectionListener;
import app.utils.docsview.CollectionResultsPanel;
import app.utils.docsview.ConfigurePage;
import app.utils.docsview.ConnectionDialogHost;
import app.utils.docsview.CopySelectedDocumentsListener;
import app.utils.docsview.CustomSortSelectListener;
import app.utils.docsview.DeleteHistoryDialog;
import app.utils.docsview.DisplayModeSelectionListener;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.EditLockListener;
import app.utils.docsview.EnableSelectionListener;
import app.utils.docsview.ErrorDialogRunnable;
import app.utils.docsview.ExpandAllSelectionListener;
import app.utils.docsview.ExpandEmbeddedFieldsSelectionListener;
import app.utils.docsview.FieldPathSelectListener;
import app.utils.docsview.FieldSelectionListener;
import app.utils.docsview.FollowReferenceDialog;
import app.utils.docsview.ItemActionListener;
import app.utils.docsview.ItemActionListener2;
import app.utils.docsview.JsonModeSelectionListener;
import app.utils.docsview.ResetSelectionListener;
import app.utils.docsview.ToggleSelectionListener2;
import app.utils.docsview.ValueDisplayMode2;
import app.utils.docsview.DocumentActionState;
import app.utils.docsview.DocsSession;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.MenuDropdownListener;
import app.utils.docsview.NaturalOrderListener;
import app.utils.docsview.NodeUpdate;
import app.utils.docsview.PathElement;
import app.utils.docsview.ReadOnlyToggleListener;
import app.utils.docsview.ReadOnlyable;
import app.utils.docsview.RefTarget;
import app.utils.docsview.RefTargetStore;
import app.utils.docsview.RefreshAfterUpdateHandler;
import app.utils.docsview.RefreshListener;
import app.utils.docsview.ReloadViewListener;
import app.utils.docsview.ReloadViewSelectionListener2;
import app.utils.docsview.RevertListener;
import app.utils.docsview.SelectionHandler;
import app.utils.docsview.SelectionListener2;
import app.utils.docsview.SortAlphabeticalListener;
import app.utils.docsview.SortOrder;
import app.utils.docsview.TableDocsView;
import app.utils.docsview.ToggleListener;
import app.utils.docsview.ValueAsTextSelectionListener;
import app.utils.docsview.ValueDisplayMode;
import app.utils.docsview.ValueSelectionListener;
import app.utils.docsview.ViewActionListener;
import app.utils.docsview.ViewSwitchListener;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimerTask;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.eldanex.gui.onboarding.ViewDecoration;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.ClipboardUtils;
import app.utils.ConnectionSelectedAction;
import app.utils.DocumentResult;
import app.utils.EditionFeature;
import app.utils.ErrorTextFormatter;
import app.utils.FileFilters;
import app.utils.JsonUtils;
import app.utils.JsonWriteMode;
import app.utils.MessageType;
import app.utils.Platform;
import app.utils.ProgressTextFormatter;
import app.utils.PercentCalculator;
import app.utils.StepNavigable;
import app.utils.TextUtils;
import app.utils.TriConsumer;
import app.utils.Triple;
import app.utils.ValueFormat;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertiesSaveListener;
import app.utils.uuid.ViewType;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.MenuGroup;
import t3.utils.widgets.ScrollComposite;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.telemetry.Telemetry;
import t3.utils.input.NumericVerifyListener;
import t3.utils.query.model.ParsedQuery;
import t3.utils.query.model.DocsQuery;
import t3.utils.c.JobManager;
import t3.utils.c.ProgressFlag;
import t3.utils.c.ProgressJob;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.docsview.dialogs.AddDocumentDialog;
import t3.utils.docsview.dialogs.AddElementDialog;
import t3.utils.docsview.dialogs.AddFieldDialog;
import t3.utils.docsview.dialogs.AddTableColumnDialog;
import t3.utils.docsview.dialogs.DeleteDocumentsDialog;
import t3.utils.docsview.dialogs.EditValueDialog;
import t3.utils.docsview.dialogs.PredefinedQuery;
import t3.utils.docsview.dialogs.QueryMode;
import t3.utils.docsview.dialogs.RemoveFieldDialog;
import t3.utils.docsview.dialogs.RemoveFieldDialogBuilder;
import t3.utils.docsview.dialogs.RenameFieldDialog;
import t3.utils.docsview.dialogs.UpdateDocumentsDialog;
import t3.utils.docsview.tableview.TableViewActions;
import t3.utils.docsview.tableview.TableViewModel;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.ClipboardReader;
import t3.utils.export.ExportFormat;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.export.formatoptions.FormatOptions;
import t3.utils.context.ConnectionContext;
import app.utils.gui.CountWidget;
import app.utils.gui.FindTarget;
import app.utils.gui.PopupFactory;
import app.utils.gui.StatusPanel;
import app.utils.gui.ToggleButton;
import t3.utils.gui.dialogs.DetailsDialog;
import t3.utils.gui.dialogs.DialogSeverity;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notifications.NotificationManager;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.b.IconTheme;
import t3.utils.j.TimerUtils;
import t3.utils.jsoneditor.DocumentEditorWindow;
import t3.utils.jsoneditor.JsonEditorWindow;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.JsonViewerWindow;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.ImportJobFactory;
import t3.utils.importexport.task.ExportTask;
import t3.utils.data.importexport.sink.StreamWriter;
import t3.utils.y.d.a.a.FormatWriter;
import t3.utils.y.d.a.b.ShellSink;
import t3.utils.y.d.b.ExportJob;
import t3.utils.y.d.d.DocumentSource;
import t3.utils.y.g.b.JsonParser2;

/**
 * View on a collection. Supports paging and navigation.
 *
 */
public abstract class DocsViewBase
  extends CollectionHandler
  implements ConnectionSelectedAction, DocsView, ReadOnlyable, DocsSession, StepNavigable
{
  /**
   * Supplies the controller factory, the query runner, the default value format and the cancel
   * call used when the view is disposed while a request is still pending.
   */
  protected final ConnectionContext connection;
  public String databaseName;
  public String collectionName;
  /**
   * Result of the latest accepted query. Its hasMore flag keeps the next-page button enabled past
   * the end of the cache, and it is closed when results are cleared or a query fails.
   */
  protected DocumentResult queryResult = null;

  public Composite pagingComposite;
  protected ToolBar   pagingToolBar;
  protected List<ToolItem> pagingItems;
  protected ToolItem  firstPageItem;
  protected ToolItem  previousPageItem;
  protected ToolItem  nextPageItem;
  protected Combo     pageSizeCombo;
  protected Label     pageInfoLabel;
  protected Composite viewSwitchComposite;
  protected Composite customComposite;
  protected Combo viewTypeCombo;
  protected ToolItem customizeViewItem;
  public ToolBar customizeToolBar;

  /**
   * Starts at the application-wide default. applyPageSize keeps it at 1 or more, while setPageSize
   * writes any value it is given without checking it.
   */
  public int pageSize = AppSettings.getInstance().getInitNumDocsInDocsView();

  protected Label    pagingLabelLeft;
  protected Label    pagingLabelRight;
  protected Label    statusLabel;

  protected StatusPanel statusPanel;

  /**
   * Timer task cancelled by finishOperation and by onQueryFailed, and on disposal once it has been
   * registered through setPendingTask.
   */
  protected TimerTask pendingTask;
  protected Duration      duration;
  protected LocalDateTime startTime;

  protected Composite   progressComposite;
  /**
   * Recreated for each operation, and again whenever progress switches between indeterminate and
   * determinate style; null between operations.
   */
  protected ProgressBar progressBar = null;
  protected ToolBar     statusToolBar;
  protected Composite   statusComposite;

  /**
   * Created only when hasCountWidget returns true; setControlsEnabled turns it on and off together
   * with the paging controls.
   */
  protected CountWidget documentCountWidget;
  /**
   * Holds the tree, table and JSON panels. Most actions read their selection from it, so it must
   * be set before the menus, paging and edit actions are used.
   */
  public CollectionResultsPanel viewContainer;

  protected Label treeHolder;

  /**
   * Built by the connection's controller factory with this view as its callback target, so
   * database results come back into the listener methods below.
   */
  protected final MongoDocsViewController controller;
  private final ImportExportService importExportService;

  protected ProgressJob currentJob = null;
  /**
   * Volatile because background callbacks read it. Results and counts are dropped unless they
   * belong to this exact request, which isCurrent compares by identity.
   */
  private volatile DocsViewEvent currentRequest = null;

  // query of the last finished request, kept around for when the current request has been cleared
  protected DocsQuery lastDocument = null;

  /**
   * When null, createJob skips the progress job and returns the view itself as the listener.
   */
  protected JobManager jobBuilder = null;

  /**
   * Static, so a reference target saved for a field path in one view is seen by every other view.
   */
  protected static final RefTargetStore lookupHelper = new RefTargetStore();

  protected Image blankIcon = null;
  protected Image copyIcon = null;
  protected Image duplicateIcon = null;
  protected Image pasteIcon = null;
  protected Image cancelIcon = null;

  // a DB operation is pending; it is cancelled when the view is disposed
  public boolean operationPending = false;
  // current operation is a refresh
  protected boolean refreshPending   = false;
  // a DB operation is currently running
  protected boolean busy = false;
  // if true, the status text is kept when the operation finishes
  protected boolean statusOverridden = false;

  // if true, the query of a finished request is remembered
  protected boolean preserveView = true;

  // if non null, this thread delays showing the status display (message + progress bar)
  protected Thread statusThread = null;

  // sequence number of the latest status request
  protected int statusSequence = 0;

  // Text to show next to progress bar
  protected String statusText = "";

  protected FocusAdapter focusHandler = new FocusHandler(this);

  MenuItem autoSizeOffItem;
  MenuItem autoSizeCompactItem;
  MenuItem autoSizeFullItem;
  MenuItem keyDefaultOrderItem;
  MenuItem keyAlphaOrderItem;
  MenuItem keyNaturalOrderItem;
  MenuItem keyCustomOrderItem;
  public MenuItem jsonMongoShellItem;
  public MenuItem jsonMongoshItem;
  public MenuItem jsonSimpleItem;
  public MenuItem jsonPureItem;
  public MenuItem jsonMongoexportItem;

  /**
   * Formats _id values for document names, delete prompts and the edit dialogs.
   */
  protected ValueFormat valueFormatter;

  /**
   * Cache of fetched documents across pages. showPage copies a range of it into a fresh
   * DocumentList for the container, so the cache and the shown page are separate lists.
   */
  protected ConnectionDialogHost documentList = new ConnectionDialogHost();

  /**
   * Documents inserted by hand on the current page. They take no number, are left out of the
   * visible row count, and are cleared when the page changes or a new result arrives.
   */
  protected List<Collection2> addedDocuments = new ArrayList<>();
  /**
   * Zero-based index, in the whole result, of the first document on the shown page.
   */
  protected int pageOffset = 0;

  /**
   * When true, each new result expands the default nodes of the active view.
   */
  private boolean expandOnLoad = true;

  /**
   * Turns the current and total progress values into the text shown next to the bar.
   */
  private ProgressTextFormatter sizeFormatter = new ProgressTextFormatter();

  private ToolItem findItem;

  /**
   * Stays null when the edition lacks the read-only lock feature; every use checks disposal first,
   * which also covers null.
   */
  public ToolItem readOnlyItem = null;

  // ToolItems that need to be enabled/disabled based on readOnly flag.
  private final List<ToolItem> toggleableItems = new ArrayList<>();

  // Editor windows, disposed together with this view.
  protected final List<JsonEditorWindow> editorWindows = new ArrayList<>();

  /**
   * Set by applyIdReadOnly when _id is projected out; isReadOnly ORs it with the lock.
   */
  private boolean readOnlyOverride = false;

  // a live view reads its pages from an open cursor instead of running its query again
  private boolean liveMode = false;

  protected DocsViewBase(Composite parent, int style, ConnectionContext context)
  {
    // Takes the value format from the connection context itself.
    this(parent, style, context, context.getValueFormat());
  }

  protected DocsViewBase(Composite parent, int style, ConnectionContext connection, ValueFormat valueFormatter)
  {
    // The parent handler gets null as its third argument.
    super(parent, style, null);
    cancelIcon = IconFactory.getImage(IconName.Cancel);
    this.connection = connection;
    this.valueFormatter = valueFormatter;
    // Created after connection and value format are assigned, because this view is handed to the
    // factory and may be called back at once.
    controller = connection.getControllerFactory().create(this);
    importExportService = connection.getQueryRunner();

    // Settings keys whose change triggers a repaint of type colors and new data type menu labels.
    List<String> colorSettingKeys = Arrays.asList("showTypeIconsTableView", "showTypeIconsTreeView",
      "showTypeColorsTableView", "showTypeColorsTreeView", "tableViewColorDefinitions",
      "treeViewColorDefinitions", "editorColorDefinitions");

    // On any of these keys, both tree and table read their show-colors flag back from the settings
    // and repaint, whichever view is active; the data type menu labels are then recomputed.
    PropertiesSaveListener settingsListener = changedKeys -> {
      if (colorSettingKeys.stream().anyMatch(changedKeys::contains)) {
        if (viewContainer != null && !viewContainer.isDisposed()) {
          viewContainer.getTreeView().setShowTypeColors(AppSettings.getInstance().getTreeViewColorDefinitions().isShowColors());
          viewContainer.getTableView().setShowTypeColors(AppSettings.getInstance().getTableViewColorDefinitions().isShowColors());
          viewContainer.getTreeView().refreshColors();
          viewContainer.getTableView().refreshColors();
          updateDataTypeItemLabels();
        }
      }
      else if (changedKeys.contains("editorColorDefinitions") && viewContainer != null && !viewContainer.isDisposed()) {
        updateDataTypeItemLabels();
      }
    };

    AppSettings settings = AppSettings.getInstance();
    // Registered on the shared settings object and removed on disposal, so a closed view does not
    // keep receiving settings changes.
    settings.addSaveListener(settingsListener);

    // Disposal closes every editor window opened from this view, unregisters the settings and job
    // listeners, closes a result that can still fetch documents, and asks the connection to cancel
    // a request still marked pending.
    addDisposeListener(event -> {
      for (JsonEditorWindow editor : editorWindows) {
        editor.getShell().dispose();
      }

      settings.removeSaveListener(settingsListener);

      if (jobBuilder != null) {
        jobBuilder.removeListener(this);
      }

      if (hasOperationQueryResult()) {
        clearResults();
      }

      // A request is cancelled only while operationPending is set. Finished requests are cleared
      // by finishOperation, so getCurrentRequest is null after them.
      if (getCurrentRequest() != null && operationPending) {
        connection.cancelDocsEvent(getCurrentRequest());
      }
    });
  }

  /**
   * Checks if the view is read-only.
   *
   * @return true if read only
   */
  @Override
  public boolean isReadOnly()
  {
    // The lock from the parent handler and the _id override are independent; either one makes the
    // view read-only.
    return isReadOnlyLocked() || readOnlyOverride;
  }

  public boolean isReadOnlyOverride()
  {
    return readOnlyOverride;
  }

  public void setReadOnlyOverride(boolean readOnlyOverride)
  {
    this.readOnlyOverride = readOnlyOverride;
  }

  /**
   * A projection of {_id: 0} (any numeric zero, for example 0 or 0.0) strips _id from every
   * document, and edits need _id to address a document, so the view is forced read-only. Any other
   * projection, or none, lifts the override. Nothing changes when the current query is not a
   * ParsedQuery.
   */
  public void applyIdReadOnly() throws JsonValidationException
  {
    if (getQuery() != null && getQuery() instanceof ParsedQuery) {

      Document document = ((ParsedQuery) getQuery()).getProjection();
      // Example: {_id: 0} and {_id: 0.0} both give doubleValue 0 and lock the view. {_id: false}
      // is a Boolean, not a Number, so it lifts the override just like {_id: 1} does.
      if (document != null && document.containsKey("_id") && document.get("_id") instanceof Number
        && ((Number) document.get("_id")).doubleValue() == 0) {
        setReadOnlyOverride(true);
        // Only the locking branch syncs the toolbar item; lifting the override leaves the item as
        // it was until the next sync.
        syncReadOnlyLockItem();
      }
      else {
        setReadOnlyOverride(false);
      }
    }
  }

  /**
   * Notifies the user that the read-only lock has been disabled.
   *
   */
  public void showReadOnlyLockDialog()
  {
    // The choice is remembered under its key, so a user who ticks the remember option is not shown
    // it again. The only button is OK.
    Dialogs.openRememberedChoice(getShell(),
      "Attention",
      "This connection is set to read-only by default but read-only has been manually disabled.\n" +
        "\n" +
        "Any change, update, or deletion will be applied to the database.",
      2,
      "Read_only_lock",
      new String[]{IDialogConstants.OK_LABEL},
      0, -1);
  }

  public void showIdExcludedDialog()
  {
    Dialogs.openRememberedChoice(getShell(),
      "Attention",
      "This collection is set to read-only by default as document id is projected out.\n" +
        "\n" +
        "Any change, update, or deletion will not be available.",
      2,
      "Read_only_lock_id_excluded",
      new String[]{IDialogConstants.OK_LABEL},
      0, -1);
  }

  /**
   * Apply global read-only lock to item.
   *
   * @param isRead   Parameter telling the widget to switch to the read view.
   * @param showInfo Parameter telling if we want to show the information popup or not.
   */
  public void applyReadOnlyLock(boolean isRead, boolean showInfo)
  {
    // Without the edition feature the lock cannot change, so nothing is touched and no refresh
    // runs.
    if (!AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK)) {
      return;
    }

    // The notice opens only when showInfo is false, the connection is read-only by default, and
    // the view is still read-only, checked before the new state is applied.
    if (!showInfo && getConnection() != null && getConnection().getSettings().isReadOnlyOption() && isReadOnly()) {
      showReadOnlyLockDialog();
    }

    // The new state is applied first, so the lock item, the toggleable buttons and the refreshed
    // page all see the updated isReadOnly().
    setReadOnlyView(isRead);
    syncReadOnlyLockItem();

    toggleableItems.forEach(item -> WidgetUtils.setEnabled(item, !isReadOnly()));

    // The query runs again so the page reflects the new state.
    refresh();
  }

  /**
   * Utility function to sync actual read-only state and read-only item selection state.
   */
  public final void syncReadOnlyLockItem()
  {
    // A disposed or never-created item is skipped.
    if (!WidgetUtils.isDisposed(readOnlyItem)) {
      readOnlyItem.setSelection(isReadOnly());
      updateReadOnlyItemImage();
    }
  }

  /**
   * Sets the read-only state of a view. When true, does not allow document update, creation or deletion.
   *
   * @param readOnly true to disallow modifications to documents
   */
  protected void setReadOnlyState(boolean readOnly)
  {
    // Unlike applyReadOnlyLock, the item and the buttons follow the argument rather than
    // isReadOnly(), and no refresh runs.
    if (!WidgetUtils.isDisposed(readOnlyItem)) {
      readOnlyItem.setSelection(readOnly);
      updateReadOnlyItemImage();
    }

    toggleableItems.forEach(item -> {
      if (!WidgetUtils.isDisposed(item)) {
        WidgetUtils.setEnabled(item, !readOnly);
      }
    });
  }

  /**
   * Items added here are enabled or disabled each time the read-only state is applied.
   */
  protected void addToggleableItems(ToolItem... items)
  {
    for (ToolItem item : items) {
      toggleableItems.add(item);
    }
  }

  protected void setPreserveView(boolean preserveView)
  {
    this.preserveView = preserveView;
  }

  protected void setLiveMode(boolean liveMode)
  {
    this.liveMode = liveMode;
  }

  /** Whether the view reads its pages from an open cursor. */
  protected boolean isLiveView()
  {
    return liveMode;
  }

  protected ToolItem createFindItem(ToolBar toolBar)
  {
    // Starts disabled. Its action reaches find(), which opens the find bar or closes one that is
    // already open.
    findItem = new ToolItem(toolBar, SWT.PUSH);
    findItem.setImage(IconFactory.getImage(IconName.InTableSearch));
    ActionIdBinder.bind(findItem, "Find Value", CommandId.FIND_REPLACE_OPEN_FIND);
    findItem.addSelectionListener(new GoAndShowListener(this));
    findItem.setEnabled(false);

    return findItem;
  }

  /**
   * Returns null when the edition lacks the feature. A second call disposes the earlier item, so
   * the field always holds the one live item. It starts disabled until updatePagingItems enables
   * it after the first page is shown.
   */
  public ToolItem createReadOnlyItem(ToolBar toolBar)
  {
    if (!AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK)) {
      return null;
    }

    if (!WidgetUtils.isDisposed(readOnlyItem)) {
      Logger.warn("ReadOnlyLock ToolItem already exists. Disposing old one");
      readOnlyItem.dispose();
    }

    readOnlyItem = new ToolItem(toolBar, SWT.CHECK);
    readOnlyItem.setSelection(isReadOnly());

    readOnlyItem.addSelectionListener(new ReadOnlyToggleListener(this, toolBar));
    readOnlyItem.setEnabled(false);
    updateReadOnlyItemImage();

    return readOnlyItem;
  }

  /**
   * The image and tooltip follow the item's selection, not isReadOnly(), so callers set the
   * selection before calling this.
   */
  private void updateReadOnlyItemImage()
  {
    if (WidgetUtils.isDisposed(readOnlyItem)) {
      return;
    }

    if (readOnlyItem.getSelection()) {
      readOnlyItem.setImage(IconFactory.getImage(IconName.LockLocked));
      readOnlyItem.setToolTipText("LOCKED, click to unset read-only status");
    }
    else {
      readOnlyItem.setImage(IconFactory.getImage(IconName.LockUnlocked));
      readOnlyItem.setToolTipText("UNLOCKED, click to set read-only status");
    }
  }

  /**
   * Sets up the navigation controls between child <code>Composite</code> instances.
   *
   * @param parent Parent to attach the controls to
   */
  protected void createPagingBar(Composite parent)
  {
    pagingComposite = new Composite(parent, SWT.NONE);
    // Nine columns: paging toolbar, left separator, page size combo, right separator, page info
    // label, view switch composite, custom composite, and then the view type combo and customize
    // toolbar that createViewTypeControls adds.
    pagingComposite.setLayout(GridLayoutBuilder.create().numColumns(9).equalWidth(false).margins(5, 0).spacing(5, 5).build());
    pagingComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    pagingToolBar = (ToolBar) WidgetFactory.FLAT_TOOLBAR.create(pagingComposite);
    pagingToolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

    pagingItems = new ArrayList<ToolItem>();
    createPagingItems();

    pagingLabelLeft = WidgetUtils.createVerticalSeparator(pagingComposite, GridDataBuilder.create().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

    pageSizeCombo = (Combo) WidgetFactory.EDITABLE_COMBO.create(pagingComposite);
    pageSizeCombo.addVerifyListener(new NumericVerifyListener());

    // Inserts the current page size in sorted position among the preset sizes. Example, if the
    // presets were 10, 50 and 100 with pageSize 75: at 100, prev is 50 and 50 < 75 < 100, so 75
    // goes before 100. A size equal to a preset is not added twice, and a size below the first
    // preset is added first because prev starts at -1.
    int prev = -1;
    for (int i : ConnectionDialogHost.pageSizes) {
      if (prev < pageSize && pageSize < i) {
        pageSizeCombo.add("" + pageSize);
      }
      pageSizeCombo.add("" + i);
      prev = i;
    }

    // A size above the largest preset was never inserted inside the loop, so it is appended last.
    if (pageSize > prev) {
      pageSizeCombo.add("" + pageSize);
    }

    // Width hint of three text heights.
    pageSizeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).
      hint(3 * pageSizeCombo.getTextHeight(), -1).
      build());
    pageSizeCombo.setText("" + pageSize);
    pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
    // Starts disabled until an operation finishes and setControlsEnabled turns it on.
    pageSizeCombo.setEnabled(false);

    pagingLabelRight = WidgetUtils.createVerticalSeparator(pagingComposite, GridDataBuilder.create().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

    pageInfoLabel = new Label(pagingComposite, SWT.NONE);
    pageInfoLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());

    viewSwitchComposite = new Composite(pagingComposite, SWT.NONE);
    viewSwitchComposite.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    viewSwitchComposite.setLayout(PopupFactory.createGridLayout(1));

    customComposite = new Composite(pagingComposite, SWT.NONE);
    customComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    initCompositeLayout(customComposite);

    createViewTypeControls();

    // set up listeners
    firstPageItem.addSelectionListener(new FirstPageListener(this));
    previousPageItem.addSelectionListener(new PreviousPageListener(this));
    nextPageItem.addSelectionListener(new NextPageListener(this));
    pageSizeCombo.addSelectionListener(new SelectionRefreshListener(this));
    pageSizeCombo.addFocusListener(new PageSizeFocusListener(this));

    // Pressing a default action key corrects the typed size, rewriting the text if needed, and
    // reloads from the current offset with the new size.
    KeyBindings pick = new KeyBindings();
    pick.bindKeys(ActionIdBinder.getDefaultActionKeys()).perform(() -> {
      applyPageSize(true);
      goToPage(pageOffset, pageSize);
    });
    pageSizeCombo.addKeyListener(KeyListenerFactory.create(pick));
    // Typing applies the size at once but does not rewrite the text, so a field cleared mid-edit
    // is not forced to 1 under the user's cursor.
    pageSizeCombo.addModifyListener(event -> applyPageSize(false));

    // These icons are used by fillContextMenu, so the paging bar has to exist before any context
    // menu is built.
    blankIcon = IconFactory.getImage(IconName.Blank);
    copyIcon = IconFactory.getImage(IconName.Copy);
    duplicateIcon = IconFactory.getImage(IconName.Duplicate);
    pasteIcon = IconFactory.getImage(IconName.Paste);
  }

  protected void attachTreeHolder(Composite parent)
  {
    // Spacer kept just above the result container; refreshTreeHolder removes it in tree mode.
    treeHolder = WidgetUtils.createSpacerLabel(parent);
    treeHolder.moveAbove(viewContainer);
  }

  protected void refreshTreeHolder(Composite parent)
  {
    // Runs on the UI thread. In tree mode an existing spacer is disposed, in other modes a missing
    // one is re-created, and the parent is laid out only when one of these changes happened.
    viewContainer.runInUiThread(() -> {
      ActiveViewKind kind = viewContainer.getActiveViewKind();
      fireStateChanged();

      if (kind == ActiveViewKind.TREE) {
        if (!WidgetUtils.isDisposed(treeHolder)) {
          treeHolder.dispose();
          treeHolder = null;
          parent.layout(true, true);
        }
      }
      else {
        if (WidgetUtils.isDisposed(treeHolder)) {
          attachTreeHolder(parent);
          parent.layout(true, true);
        }
      }
    });
  }

  protected void createPagingItems()
  {
    // All three buttons start disabled; updatePagingItems and setControlsEnabled enable them from
    // pageOffset and hasNoNextPage.
    firstPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
    firstPageItem.setImage(IconFactory.getImage(IconName.FirstPage));
    firstPageItem.setToolTipText("Show first page of results");
    firstPageItem.setEnabled(false);

    // Separators are kept in pagingItems so setBackground can recolor their controls.
    pagingItems.add(WidgetUtils.createToolSeparator(pagingToolBar, 4));

    previousPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
    previousPageItem.setImage(IconFactory.getImage(IconName.PrevPage));
    previousPageItem.setToolTipText("Show previous page of results");
    previousPageItem.setEnabled(false);

    pagingItems.add(WidgetUtils.createToolSeparator(pagingToolBar, 4));

    nextPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
    nextPageItem.setImage(IconFactory.getImage(IconName.NextPage));
    nextPageItem.setToolTipText("Show next page of results");
    nextPageItem.setEnabled(false);
  }

  protected void initCompositeLayout(Composite composite)
  {
    // Starts with zero columns.
    composite.setLayout(GridLayoutBuilder.create().numColumns(0).build());
  }

  public void setPageSizeEnabled(boolean enabled)
  {
    if (!WidgetUtils.isDisposed(pageSizeCombo)) {
      pageSizeCombo.setEnabled(enabled);
    }
  }

  /**
   * Goes to the next page from the current one.
   */
  protected void nextPage()
  {
    // Advances by the number of documents shown rather than by pageSize. Example: at offset 100
    // with 50 shown, the next page starts at 150; manually added documents are not counted.
    goToPage(pageOffset + getVisibleRowCount(), pageSize);
  }

  /**
   * Goes to the previous page from the current one.
   */
  public void previousPage()
  {
    // On the first page nothing happens.
    if (pageOffset == 0) {
      return;
    }

    // Clamped at 0. Example: offset 30 with pageSize 50 gives 0 rather than -20.
    int newOffset = Math.max(0, pageOffset - pageSize);

    goToPage(newOffset, pageSize);
  }

  /**
   * Writes the combo text only; pageSize itself is set when the text is applied.
   */
  protected void setPageSizeText(int pageSizeValue)
  {
    pageSizeCombo.setText(Integer.toString(pageSizeValue));
  }

  /**
   * Reads the combo text. Text that is not an integer, including empty text, falls back to the
   * connection's page size setting, or to the application default without a connection. Any value
   * below 1 becomes 1, and the combo text is rewritten only when saveCorrection is true. Example:
   * "0" with saveCorrection true gives pageSize 1 and the text "1"; "abc" gives the connection
   * setting and leaves the text alone.
   */
  final void applyPageSize(boolean saveCorrection)
  {
    int parsedPageSize;
    try {
      parsedPageSize = Integer.parseInt(pageSizeCombo.getText());
    }
    catch (NumberFormatException e) {
      if (getConnection() != null) {
        parsedPageSize = getConnection().getSettings().getPageSize();
      }
      else {
        parsedPageSize = AppSettings.getInstance().getInitNumDocsInDocsView();
      }
    }

    if (parsedPageSize < 1) {
      parsedPageSize = 1;
      if (saveCorrection) {
        pageSizeCombo.setText("" + parsedPageSize);
      }
    }

    pageSize = parsedPageSize;
    // Listeners are notified after every parse, even when the size did not change.
    fireStateChanged();
  }

  protected void createViewTypeControls()
  {
    viewTypeCombo = (Combo)WidgetFactory.READONLY_COMBO.create(pagingComposite);
    // Items follow enum order, so a combo index equals the ordinal that setViewType selects and
    // getViewTypeFromCombo reads back. selectViewTab uses the fixed indexes 0, 1 and 2 for tree,
    // table and JSON, so it has to stay in step with that order.
    viewTypeCombo.setItems(Arrays.stream(ActiveViewKind.values()).map(ActiveViewKind::getLabel).toArray(String[]::new));
    viewTypeCombo.select(0);
    // Tags the combo with a component id string.
    viewTypeCombo.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_VIEW_TYPE_BUTTON");
    // Starts disabled, like the customize button, until updatePagingItems enables both.
    viewTypeCombo.setEnabled(false);

    customizeToolBar = (ToolBar)WidgetFactory.FLAT_TOOLBAR.create(pagingComposite);
    customizeToolBar.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).span(1, 1).grab(false, true).build());

    customizeViewItem = new ToolItem(customizeToolBar, SWT.PUSH);
    customizeViewItem.setImage(IconFactory.getImage(IconName.CogWheel));
    customizeViewItem.setText("Customize view \u25BC");

    viewTypeCombo.addSelectionListener(new ViewSwitchListener(this));
    viewTypeCombo.setVisibleItemCount(ActiveViewKind.values().length);

    // The menu is created on the shell rather than on this view, so it is disposed explicitly when
    // this view is.
    Menu menu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> menu.dispose());
    WidgetUtils.attachMenu(pagingComposite, menu);

    // Sections in menu order: key order, column auto-size, JSON format, data type display.
    addKeyOrderItems(menu);
    addAutoSizeItems(menu);
    addJsonExportItems(menu);
    addDataTypeItems(menu);

    menu.addMenuListener(new MenuShownListener(this));
    customizeViewItem.addSelectionListener(new MenuDropdownListener(this, menu));
    customizeViewItem.setEnabled(false);
  }

  public final void onViewTypeSelected(ActiveViewKind viewKind)
  {
    // Reads the active kind before the switch takes effect; telemetry is logged only for an actual
    // change.
    ActiveViewKind prevKind = viewContainer.getActiveViewKind();
    if (prevKind != viewKind) {
      Telemetry.INSTANCE.logSwitchedViewType(prevKind, viewKind);
    }
  }

  @SuppressWarnings("Convert2Lambda")
  private void addKeyOrderItems(Menu menu)
  {
    keyDefaultOrderItem = new ToggleButton(menu, SWT.RADIO);
    // The default item names the global sort order in lower case.
    keyDefaultOrderItem.setText("Show keys in default order (" + SortOrder.getGlobal().name().toLowerCase(Locale.ROOT) + ")");

    keyAlphaOrderItem = new ToggleButton(menu, SWT.RADIO);
    keyAlphaOrderItem.setText("Show keys in alphabetical order");

    keyNaturalOrderItem = new ToggleButton(menu, SWT.RADIO);
    keyNaturalOrderItem.setText("Show keys in natural order");

    keyCustomOrderItem = new ToggleButton(menu, SWT.RADIO);
    keyCustomOrderItem.setText("Show keys in custom order");

    keyDefaultOrderItem.addSelectionListener(new ClearSelectionListener(this));
    keyAlphaOrderItem.addSelectionListener(new SortAlphabeticalListener(this));
    keyNaturalOrderItem.addSelectionListener(new NaturalOrderListener(this));
    keyCustomOrderItem.addSelectionListener(new CustomSortSelectListener(this));
  }

  private void addAutoSizeItems(Menu menu)
  {
    new MenuItem(menu, SWT.SEPARATOR);
    autoSizeOffItem = new ToggleButton(menu, SWT.RADIO);
    autoSizeOffItem.setText("Do not auto-size columns");

    autoSizeCompactItem = new ToggleButton(menu, SWT.RADIO);
    autoSizeCompactItem.setText("Auto-size columns (" + ValueDisplayMode2.COMPACT.getDescription().toLowerCase() + ")");

    autoSizeFullItem = new ToggleButton(menu, SWT.RADIO);
    autoSizeFullItem.setText("Auto-size columns (" + ValueDisplayMode2.FULL_VALUES.getDescription().toLowerCase() + ")");

    // Full values take precedence over compact; when the setting is neither, the off item is
    // selected.
    if (AppSettings.getInstance().getTableViewAutoSizeMode().isFullValues()) {
      autoSizeFullItem.setSelection(true);
    }
    else if (AppSettings.getInstance().getTableViewAutoSizeMode().isCompact()) {
      autoSizeCompactItem.setSelection(true);
    }
    else {
      autoSizeOffItem.setSelection(true);
    }

    autoSizeOffItem.addSelectionListener(new AutoSizeOffListener(this));
    autoSizeCompactItem.addSelectionListener(new AutoSizeCompactListener(this));
    autoSizeFullItem.addSelectionListener(new ContextMenuOwner(this));
  }

  /**
   * Sets column sizing policy in settings as well as in the view.
   *
   * @param autoSize size policy
   */
  void applyColumnSizing(ValueDisplayMode2 autoSize)
  {
    // Persisted before it is applied, so the choice is saved even if the resize that follows
    // fails.
    AppSettings.getInstance().setTableViewAutoSizeMode(autoSize);
    AppSettings.getInstance().save();
    TableDocsView tableView = viewContainer.getTableView();
    tableView.setAutoSizeMode(autoSize);
    tableView.resizeColumns();
  }

  private void addJsonExportItems(Menu menu)
  {
    new MenuItem(menu, SWT.SEPARATOR);
    jsonMongoshItem = new ToggleButton(menu, SWT.RADIO);
    jsonMongoshItem.setText(ExportFormat.JSON_MONGOSH.userFriendlyString);
    jsonMongoShellItem = new ToggleButton(menu, SWT.RADIO);
    jsonMongoShellItem.setText(ExportFormat.JSON_MONGO_SHELL.userFriendlyString);
    jsonSimpleItem = new ToggleButton(menu, SWT.RADIO);
    jsonSimpleItem.setText(ExportFormat.JSON_SIMPLE_MULTILINE.userFriendlyString);
    jsonMongoexportItem = new ToggleButton(menu, SWT.RADIO);
    jsonMongoexportItem.setText(ExportFormat.JSON_MONGOEXPORT.userFriendlyString);
    jsonPureItem = new ToggleButton(menu, SWT.RADIO);
    jsonPureItem.setText(ExportFormat.JSON_PURE_MULTILINE.value());

    // Any format other than the four named ones selects the mongoexport item.
    ExportFormat format = AppSettings.getInstance().getJsonViewFormat();
    if (format == ExportFormat.JSON_MONGO_SHELL) {
      jsonMongoShellItem.setSelection(true);
    }
    else if (format == ExportFormat.JSON_MONGOSH) {
      jsonMongoshItem.setSelection(true);
    }
    else if (format == ExportFormat.JSON_SIMPLE_MULTILINE) {
      jsonSimpleItem.setSelection(true);
    }
    else if (format == ExportFormat.JSON_PURE_MULTILINE) {
      jsonPureItem.setSelection(true);
    }
    else {
      jsonMongoexportItem.setSelection(true);
    }

    jsonMongoShellItem.addSelectionListener(new JsonMongoShellListener(this));
    jsonMongoshItem.addSelectionListener(new JsonMongoshListener(this));
    jsonSimpleItem.addSelectionListener(new JsonModeSelectionListener(this));
    jsonPureItem.addSelectionListener(new JsonPureListener(this));
    jsonMongoexportItem.addSelectionListener(new JsonMongoexportListener(this));
  }

  /**
   * Package-private, unlike its color sibling; its null value tells updateDataTypeItemLabels that
   * no customize menu exists.
   */
  ToggleButton dataTypeIconItem;
  private ToggleButton dataTypeColorItem;

  private void addDataTypeItems(Menu menu)
  {
    new MenuItem(menu, SWT.SEPARATOR);

    dataTypeIconItem = new ToggleButton(menu, SWT.PUSH);
    dataTypeIconItem.setImage(IconFactory.getImage(IconName.DataType));
    dataTypeIconItem.addSelectionListener(new ExpandEmbeddedFieldsSelectionListener(this));

    dataTypeColorItem = new ToggleButton(menu, SWT.PUSH);
    dataTypeColorItem.setImage(IconFactory.getImage(IconName.ColorPicker));
    dataTypeColorItem.addSelectionListener(new DataTypeColorListener(this));

    ToggleButton openColorSettingsItem = new ToggleButton(menu, SWT.PUSH);
    openColorSettingsItem.setText("Open color settings");
    openColorSettingsItem.addSelectionListener(new ColorSettingsListener(this));

    updateDataTypeItemLabels();
  }

  public final void updateDataTypeItemLabels()
  {
    // Views without the view switcher (the monitoring tabs) have no customize menu.
    if (null == dataTypeIconItem) {
      return;
    }

    // The JSON view has no icon setting, so its icon label always reads Show; with no active view
    // both labels read Show.
    boolean iconsShown = false;
    boolean colorsShown = false;

    if (isTableViewActive()) {
      iconsShown = AppSettings.getInstance().isShowTypeIconsTableView();
      colorsShown = AppSettings.getInstance().getTableViewColorDefinitions().isShowColors();
    }
    else if (isTreeViewActive()) {
      iconsShown = AppSettings.getInstance().isShowTypeIconsTreeView();
      colorsShown = AppSettings.getInstance().getTreeViewColorDefinitions().isShowColors();
    }
    else if (isJsonViewActive()) {
      colorsShown = AppSettings.getInstance().getEditorColorDefinitions().isShowColors();
    }

    dataTypeIconItem.setText((iconsShown ? "Hide" : "Show") + " data type icons");
    dataTypeColorItem.setText((colorsShown ? "Hide" : "Show") + " data type colors");
  }

  protected void selectViewTab(ViewType displayCollectionResultsAs)
  {
    // Views without the view switcher (the monitoring tabs) have no combo to follow the view.
    if (null == viewTypeCombo) {
      return;
    }

    // Other view types leave the combo selection unchanged.
    switch (displayCollectionResultsAs) {
      case TREE_VIEW:
        viewTypeCombo.select(0);
        break;
      case TABLE_VIEW:
        viewTypeCombo.select(1);
        break;
      case JSON_VIEW:
        viewTypeCombo.select(2);
        break;
      default:
        break;
    }
  }

  /**
   * Shows tree view on the collection
   *
   * @param saveChange if true, persist view choice
   * @return true if the operation is accepted
   */
  @Override
  public boolean showTreeView(boolean saveChange)
  {
    // Switching is refused while an operation runs, and the caller gets false.
    if (busy) {
      return false;
    }

    // Computed before the switch, so the default view setting is saved only for a real change.
    boolean viewChanged = !viewContainer.isTreeActive();

    // Redraw is off around the switch so the intermediate state is not painted.
    viewContainer.setRedraw(false);
    viewContainer.showTree();
    viewContainer.setRedraw(true);

    setViewType(ActiveViewKind.TREE);

    if (viewChanged && saveChange) {
      AppSettings.getInstance().setDefaultDocumentsView(ViewType.TREE_VIEW);
      AppSettings.getInstance().save();
    }

    updateDataTypeItemLabels();
    return true;
  }

  /**
   * Shows table view on the collection
   *
   * @param saveChange if true, persist view choice
   * @return true if the operation is accepted
   */
  @Override
  public boolean showTableView(boolean saveChange)
  {
    if (busy) {
      return false;
    }

    boolean viewChanged = viewContainer.isTableActive() == false;

    viewContainer.setRedraw(false);
    viewContainer.showTable();
    viewContainer.setRedraw(true);

    setViewType(ActiveViewKind.TABLE);

    if (viewChanged && saveChange) {
      AppSettings.getInstance().setDefaultDocumentsView(ViewType.TABLE_VIEW);
      AppSettings.getInstance().save();
    }

    updateDataTypeItemLabels();
    return true;
  }

  /**
   * Shows json view on the collection
   *
   * @param saveChange if true, persist view choice
   * @return true if the operation is accepted
   */
  @Override
  public boolean showJsonView(boolean saveChange)
  {
    if (busy) {
      return false;
    }

    boolean viewChanged = viewContainer.isJsonActive() == false;

    // Unlike tree and table, the JSON switch runs without turning redraw off.
    viewContainer.showJson();

    setViewType(ActiveViewKind.JSON);

    if (viewChanged && saveChange) {
      AppSettings.getInstance().setDefaultDocumentsView(ViewType.JSON_VIEW);
      AppSettings.getInstance().save();
    }

    updateDataTypeItemLabels();
    return true;
  }

  /**
   * Returns true if the tree view is currently active
   *
   * @return true if tree view is active
   */
  public boolean isTreeViewActive()
  {
    // Before the container exists, the configured default view stands in for the active one.
    if (viewContainer != null) {
      return viewContainer.isTreeActive();
    }
    else {
      return AppSettings.getInstance().getDefaultDocumentsView() == ViewType.TREE_VIEW;
    }
  }

  /**
   * Returns true if the table view is currently active
   *
   * @return true if table view is active
   */
  public boolean isTableViewActive()
  {
    if (viewContainer != null) {
      return viewContainer.isTableActive();
    }
    else {
      return AppSettings.getInstance().getDefaultDocumentsView() == ViewType.TABLE_VIEW;
    }
  }

  public boolean isViewLoaded()
  {
    // Without a container the view counts as loaded.
    if (viewContainer != null) {
      return viewContainer.isLoaded();
    }
    else {
      return true;
    }
  }

  /**
   * Returns true if the JSON view is currently active
   *
   * @return true if JSON view is active
   */
  public boolean isJsonViewActive()
  {
    if (viewContainer != null) {
      return viewContainer.isJsonActive();
    }
    else {
      return AppSettings.getInstance().getDefaultDocumentsView() == ViewType.JSON_VIEW;
    }
  }

  /**
   * Returns the view type currently visible, or the configured default if none is active.
   *
   * @return View type currently visible
   */
  public ViewType getCurrentViewType()
  {
    // Checked in tree, table, JSON order; the settings default is returned only when none of them
    // reports active.
    if (isTreeViewActive()) {
      return ViewType.TREE_VIEW;
    }
    else if (isTableViewActive()) {
      return ViewType.TABLE_VIEW;
    }
    else if (isJsonViewActive()) {
      return ViewType.JSON_VIEW;
    }
    else {
      return AppSettings.getInstance().getDefaultDocumentsView();
    }
  }

  public void setControlsEnabled(boolean enabled)
  {
    if (!WidgetUtils.isDisposed(firstPageItem)) {
      // Navigation also depends on position. Example: at offset 0, first and previous stay
      // disabled even when enabled is true.
      firstPageItem.setEnabled(enabled && pageOffset > 0);
    }
    if (!WidgetUtils.isDisposed(previousPageItem)) {
      previousPageItem.setEnabled(enabled && pageOffset > 0);
    }
    if (!WidgetUtils.isDisposed(nextPageItem)) {
      nextPageItem.setEnabled(enabled && !hasNoNextPage());
    }
    if (!WidgetUtils.isDisposed(pageSizeCombo)) {
      pageSizeCombo.setEnabled(enabled);
    }
    if (!WidgetUtils.isDisposed(documentCountWidget)) {
      documentCountWidget.setEnabled(enabled);
    }
  }

  protected boolean hasNoNextPage()
  {
    // No next page when the last visible row reaches the end of the cache and the cursor has
    // nothing more to fetch. For example, offset 100 with 50 visible and 150 cached gives 150 >=
    // 150, the end of the cache. With a live query result, more documents on the server also keep
    // next enabled.
    boolean no = (pageOffset + getVisibleRowCount()) >= documentList.size();
    if (queryResult != null) {
      no = no && !queryResult.hasMore();
    }
    return no;
  }

  /**
   * True only while a result exists and reports itself pending.
   */
  protected boolean hasPendingResult()
  {
    return queryResult != null && queryResult.isPending();
  }

  public void fetchPage(int offset, int pageSizeValue)
  {
    // The base version shows the requested range from the cache.
    showPage(offset, pageSizeValue);
  }

  /**
   * Empty here, so refresh() has no effect in this class. The argument order is page size first,
   * then offset.
   */
  public void requery(int pageSizeValue, int offset)
  {
  }

  protected void clearResults()
  {
    // Drops the cached and added documents, then closes the stored result.
    documentList.clear();
    addedDocuments.clear();

    closeQueryResult();
  }

  protected void attachViewListeners()
  {
    // Tree and table selection changes are both routed to this view; the JSON view only gets a
    // menu listener.
    viewContainer.getTreeView().addSelectionHandler(new TreeSelectionHandler(this));
    viewContainer.getTableView().addSelectionHandler(new TableSelectionHandler(this));

    viewContainer.getJsonView().getMenu().addMenuListener(new JsonMenuListener(this));
  }

  protected void createDefaultStatusComposite(Composite parent)
  {
    createStatusComposite(parent, false, false, true, false);
  }

  protected void createStatusComposite(Composite parent, boolean canBeBold, boolean canBeItalic, boolean canBeClickable, boolean showRefreshOnMenu)
  {
    // Calling this again replaces the existing status bar.
    if (statusComposite != null) {
      statusComposite.dispose();
    }

    statusComposite = WidgetUtils.createStatusBar(parent, 5, canBeBold, canBeItalic, canBeClickable, showRefreshOnMenu);

    statusToolBar = (ToolBar) WidgetFactory.STATUS_TOOLBAR.create(statusComposite);
    statusToolBar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());

    ToolItem cancelItem = new ToolItem(statusToolBar, SWT.PUSH);
    cancelItem.setImage(cancelIcon);
    // The cancel toolbar stays hidden until showStatusNow reveals it.
    statusToolBar.setVisible(false);
    cancelItem.addSelectionListener(new CancelListener(this));

    progressComposite = new Composite(statusComposite, SWT.NONE);
    progressComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
    progressComposite.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());

    statusLabel = new Label(statusComposite, SWT.NONE);
    statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

    // Subclasses that return true from hasCountWidget get the count widget between the status
    // label and the status panel.
    if (hasCountWidget()) {
      addEmbeddedCountWidget();
    }

    statusPanel = new StatusPanel(statusComposite, SWT.NONE).initialize();
  }

  private void addEmbeddedCountWidget()
  {
    // room for the count widget and the separators around it
    GridLayout layout = (GridLayout) statusComposite.getLayout();
    // Three more columns: a separator, the count widget and another separator.
    layout.numColumns += 3;

    WidgetUtils.createVerticalSeparator(statusComposite, GridDataBuilder.create().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());

    documentCountWidget = new CountWidget(statusComposite, SWT.NONE, new DocumentCountListener(this));
    documentCountWidget.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
    documentCountWidget.setLayout(PopupFactory.createGridLayout(1));
    documentCountWidget.setEnabled(false);

    WidgetUtils.createVerticalSeparator(statusComposite, GridDataBuilder.create().hint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
  }

  protected boolean hasCountWidget()
  {
    return false;
  }

  protected DocsViewEvent createCountJob(boolean determineExactCount, TriConsumer<DocsViewEvent, Long, Throwable> listener)
    throws Exception
  {
    // The base version starts nothing and returns null.
    return null;
  }

  protected void startCount(boolean determineExactCount)
  {
    // Only one operation runs at a time, so a count is refused while busy.
    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    try {
      TriConsumer<DocsViewEvent, Long, Throwable> listener = (jobId, count, exception) -> {
        if (isDisposed()) {
          return;
        }

        // A count finishing after the view moved on to another request is dropped, so it cannot
        // end that newer operation.
        if (!jobId.equals(getCurrentRequest())) {
          Logger.debug("Discarding cancelled count result for " + jobId);
          return;
        }

        // The operation ends before the count is shown, so the controls are back on when the
        // dialog opens.
        finishOperation();

        if (exception == null) {
          if (determineExactCount) {
            showDocumentCount(count);
          }
          else {
            showCount(count);
          }
        }
        else {
          Logger.warn(exception);
          showErrorAsync("Document Count", "Couldn't determine document count", exception);
          clearCountWidget();
        }
      };

      // An exact count is not kept as the last query when its request clears; an estimate is.
      preserveView = !determineExactCount;
      setCurrentRequest(createCountJob(determineExactCount, listener));
    }
    catch (Exception e) {
      showException(e);
      return;
    }

    // Shown at once, without the 500 ms delay.
    showStatus("Counting documents", true, false);

    // Set after showStatus, which resets operationPending to false. In the other order, disposal
    // would not cancel the running count.
    operationPending = true;
    refreshPending   = true;
  }

  protected void clearCountWidget()
  {
    // Relayout is needed because the widget's width follows its text.
    if (!WidgetUtils.isDisposed(documentCountWidget)) {
      documentCountWidget.clear();
      statusComposite.layout(true, true);
    }
  }

  /**
   * Sets the count, but does <b>not</b> change the query result.
   */
  protected void showCount(long count)
  {
    if (!WidgetUtils.isDisposed(documentCountWidget)) {
      documentCountWidget.setCount(count);
      statusComposite.layout(true, true);
    }
  }

  public void onCleared()
  {
  }

  /**
   * With a job manager, a started progress job becomes currentJob and the listener; without one,
   * this view is both.
   */
  private DocsListenerBase createJob(DocsListenerBase listener, Function syncCallback, String name, String... messages)
  {
    if (jobBuilder != null) {
      currentJob = jobBuilder.newJob()
        .listener(listener)
        .syncCallback(syncCallback)
        .name(name)
        .flag(ProgressFlag.ADD_PROGRESS_AT_END)
        .messages(messages)
        .start()
      ;
      return currentJob;
    }
    else {
      return this;
    }
  }

  @Override
  public void onProgress(long current, long total)
  {
    // Runs on the UI thread and does nothing once the operation has finished, since
    // finishOperation clears busy.
    WidgetUtils.runOnUiThread(() -> {

      if (isDisposed()) {
        return;
      }

      if (!busy) {
        return;
      }

      if (progressBar != null && progressBar.isDisposed() == false) {
        // Example: current 0 switches to an indeterminate bar with the text "Waiting for
        // database..."; any later value swaps it for a determinate bar and shows the status text
        // with the formatted sizes. The bar is rebuilt because its SWT style is fixed when it is
        // created.
        progressBar.setSelection(PercentCalculator.percent(current, total));

        if (current == 0) {
          statusLabel.setText("Waiting for database...");
          // if we don't have a busy bar, make one
          if ((progressBar.getStyle() & SWT.INDETERMINATE) == 0) {
            progressBar.dispose();
            progressBar = new ProgressBar(progressComposite, SWT.SMOOTH | SWT.INDETERMINATE);
            progressBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
            progressComposite.layout(true);
          }
        }
        else {
          // if we do have a busy bar, make a determinate one
          if ((progressBar.getStyle() & SWT.INDETERMINATE) != 0) {
            progressBar.dispose();
            progressBar = new ProgressBar(progressComposite, SWT.SMOOTH);
            progressBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
            progressComposite.layout(true);
          }
          statusLabel.setText(String.format("%s %s", statusText, sizeFormatter.format(current, total)));
        }
      }
    });
  }

  protected void setStatusMessage(String statusMessage)
  {
    // Indeterminate and delayed by 500 ms.
    showBusyStatus(statusMessage, true);
  }

  protected void showBusyStatus(String statusMessage, boolean indeterminate)
  {
    showStatus(statusMessage, indeterminate, true);
  }

  /**
   * Starts an operation display. An earlier delayed presenter is interrupted, controls are
   * disabled, busy is set and operationPending cleared, so callers set operationPending
   * afterwards. With delay, a background thread waits 500 ms before posting showStatusNow; an
   * operation that ends sooner never shows the bar, because finishOperation bumps statusSequence.
   * Example: a request takes sequence 7, finishOperation raises it to 8, and the late
   * showStatusNow(7) returns without drawing.
   */
  public void showStatus(String statusText, boolean indeterminate, boolean delay)
  {
    if (WidgetUtils.isDisposed(this)) {
      return;
    }

    // if we had another thread waiting to show the status, cancel
    // it so the new one can take over
    if (statusThread != null) {
      statusThread.interrupt();
    }

    setOperationStatusOff();

    final Display display = getDisplay();

    final int sequence = ++statusSequence;
    this.statusText = statusText;

    operationPending = false;

    busy = true;
    // A new operation clears any override, so its label is wiped at the end unless showPage sets
    // it again.
    statusOverridden = false;

    if (delay) {

      Runnable presenter = () -> {
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException e) {
          return;
        }

        // A second check covers an interrupt that arrives after the sleep has already ended.
        if (Thread.currentThread().isInterrupted()) {
          return;
        }

        display.asyncExec(() -> showStatusNow(sequence, indeterminate));
      };

      statusThread = new BackgroundTask(presenter, "DelayedStatusPresenter " + sequence);
      statusThread.start();
    }
    else {
      statusThread = null;
      showStatusNow(sequence, indeterminate);
    }
  }


  protected void showStatusNow(int sequence, boolean indeterminate)
  {
    if (isDisposed()) {
      return;
    }

    // don't re-draw anything if another status request has been made since
    if (statusSequence != sequence) {
      // A stale request has been replaced by a newer status or ended by finishOperation.
      return;
    }

    // Any previous bar is replaced, so the progress area holds one bar at a time.
    if (progressBar != null && progressBar.isDisposed() == false) {
      progressBar.dispose();
    }

    statusLabel.setText(statusText);

    final GridData pcLayoutData = ((GridData) progressComposite.getLayoutData());
    // Scaled 250 pixels while busy; finishOperation sets it back to 0 to collapse the area.
    pcLayoutData.widthHint = WidgetUtils.scale(250);
    progressComposite.setLayoutData(pcLayoutData);
    progressComposite.setVisible(true);

    int style = SWT.SMOOTH;
    if (indeterminate) {
      style |= SWT.INDETERMINATE;
    }
    progressBar = new ProgressBar(progressComposite, style);
    progressBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());

    GridData stbLayoutData = ((GridData) statusToolBar.getLayoutData());
    stbLayoutData.widthHint = -1;
    statusToolBar.setLayoutData(stbLayoutData);
    statusToolBar.setVisible(true);

    statusComposite.layout(true);
  }

  @Override
  public String getDatabaseName()
  {
    return databaseName;
  }

  public void setDatabaseName(String dbName)
  {
    // Listeners are notified of the new name.
    databaseName = dbName;
    fireStateChanged();
  }

  @Override
  public String getCollectionName()
  {
    return collectionName;
  }

  public void setCollectionName(String collName)
  {
    collectionName = collName;
    fireStateChanged();
  }

  public void setPageSize(int pageSize)
  {
    // Unlike applyPageSize, no lower bound is applied and no state change is fired.
    this.pageSize = pageSize;
    if (!WidgetUtils.isDisposed(pageSizeCombo)) {
      pageSizeCombo.setText("" + pageSize);
    }
  }

  public int getPageSize()
  {
    return pageSize;
  }

  /**
   * Displays the context menu.
   *
   * @param contextMenu Menu to render
   */
  public void showContextMenu(Menu contextMenu)
  {
    ContextMenuState state = new ContextMenuState(this);
    if (!busy) {
      state = viewContainer.getContextMenuState();
    }

    // The menu is built from a fresh DocumentActionState for this view.
    buildContextMenu(contextMenu, currentSelectionState());
  }

  /**
   * Fills the context menu of the active view; views with a menu of their own override this or
   * populateMenu.
   */
  protected void buildContextMenu(Menu menu, DocumentActionState state)
  {
    populateMenu(menu, state);
  }

  /** Fills the menu with the actions that the selection in the active view allows. */
  protected void populateMenu(Menu menu, DocumentActionState state)
  {
    // The contents come from getContextMenuState(), which uses the container's state unless an
    // operation is running.
    fillContextMenu(menu, getContextMenuState());
  }

  /** The view type that a restart reopens this view as; null for views that are not reopened. */
  public t3.utils.nodes.DocumentNode createRootNode()
  {
    // The base version returns null, and serialize passes it through.
    return null;
  }

  @Override
  public t3.utils.state.DocumentNode serialize()
  {
    return createRootNode();
  }

   /**
   * Gets the state of the context menu.
   *
   * @return a context menu state instance.
   */
  /**
   * The document actions that the view allows now, for the menus.
   */
  public DocumentActionState currentSelectionState()
  {
    return new DocumentActionState(this);
  }

  public ContextMenuState getContextMenuState()
  {
    // While busy, a plain state built from this view replaces the container's selection state.
    ContextMenuState state = new ContextMenuState(this);
    if (!busy) {
      state = viewContainer.getContextMenuState();
    }

    return state;
  }

  @Override
  public void copySelection(ValueDisplayMode displayMode)
  {
    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    ContextMenuState state = getContextMenuState();
    String yields = null;

    // In the JSON view the editor copies its own text selection and nothing else is formatted.
    if (isJsonViewActive()) {
      viewContainer.getJsonView().getEditor().copy();
    }
    else if (state.isSingleField()) {
      DocumentNode field = viewContainer.getSelectedNode();

      // A single field is formatted by the controller in the requested display mode; several
      // selected nodes are formatted together.
      yields = controller.formatValue(field, displayMode);
    }
    else if (state.hasMultipleItemsSelected()) {

      List<DocumentNode> fields = viewContainer.getSelectedItems();
      if (fields == null || fields.size() < 1) {
        return;
      }

      yields = controller.formatNodes(fields);
    }

    // Nothing is copied when neither case produced text.
    if (yields != null) {
      try {
        ClipboardUtils.copyText(yields);
      }
      catch (Exception e) {
        String msg = "Failed to copy selection to clipboard:\n\n" + e.getMessage();
        Logger.error(msg);
        Dialogs.confirm(getShell(), "Copy Selection", msg);
      }
    }
  }

  @Override
  public void copySelectedDocuments()
  {
    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    ContextMenuState state = getContextMenuState();

    // Only document selections in the tree or table are exported; other selections do nothing.
    if (state.isDocumentInTree() || state.areDocumentsInTable()) {
      List<DocumentNode> fields = viewContainer.getSelectedItems();
      if (fields == null || fields.size() < 1) {
        return;
      }

      // The selected documents are written with default format options to a sink bound to the
      // shell, through an asynchronous export job.
      StreamWriter streamWriter = new StreamWriter(new FormatWriter(new FormatOptions()), new ShellSink(getShell()));
      DocumentSource source = new DocumentSource(new ArrayList<>(MongoDocsViewController.toDocuments(fields)));
      ExportJob job = new ExportJob("Selected documents", source, streamWriter);

      // Registering the request lets the cancel button and disposal reach the export.
      setCurrentRequest(importExportService.runExportAsync(job, this, false));

      showBusyStatus("Copying documents to clipboard", false);

      // Set after showBusyStatus, which clears it.
      operationPending = true;
    }
  }

  public final void copyDocumentsAsCsv(boolean includeHeaders)
  {
    // The edition feature is checked before the busy state; each stops the copy, with its own
    // dialog.
    if(!AppInfo.checkFeature(getShell(), EditionFeature.COPY_DOCUMENT_AS_CSV)) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    ContextMenuState state = getContextMenuState();

    if (state.isDocumentInTable() || state.areMultipleDocumentsInTable()) {
      TableDocsView tableViewer = viewContainer.getTableView();
      if (!WidgetUtils.isDisposed(tableViewer)) {
        // A table without actions gives an empty optional and nothing is copied.
        Optional<TableViewActions> optional = tableViewer.getActions();
        if (optional.isEmpty()) {
          return;
        }
        try {
          optional.get().copyAsCsv(includeHeaders);
        }
        catch (Exception e) {
          Dialogs.showErrorWithDetails(getShell(), "Copy Documents To Clipboard as CSV", "Copying operation failed", e);
          Logger.error(e);
        }
      }
    }
  }

  public final void copyDocumentsForExcel(boolean includeHeaders)
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.COPY_DOCUMENT_FOR_EXCEL)) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    ContextMenuState state = getContextMenuState();

    if (state.isDocumentInTable() || state.areMultipleDocumentsInTable()) {
      TableDocsView tableViewer = viewContainer.getTableView();
      if (!WidgetUtils.isDisposed(tableViewer)) {
        Optional<TableViewActions> optional = tableViewer.getActions();
        if (optional.isEmpty()) {
          return;
        }
        try {
          optional.get().copyForExcel(includeHeaders);
        }
        catch (Exception e) {
          Dialogs.showErrorWithDetails(getShell(), "Copy Documents To Clipboard for Excel", "Copying operation failed", e);
          Logger.error(e);
        }
      }
    }
  }
  /**
   * Shows an error and returns true if the read-only lock is enabled.
   */
  public boolean blockIfReadOnly(String action)
  {
    // Callers return at once when this gives true.
    if (isReadOnly()) {
      Dialogs.showError(getShell(), "Read-Only Lock", String.format("Read-only lock has been enabled, %s is not allowed.", action));
      return true;
    }

    return false;
  }

  /**
   * Pastes documents; into the JSON editor when the JSON view is active.
   */
  public void pasteDocuments()
  {
    // Read-only views refuse both the editor paste and the clipboard import.
    if (blockIfReadOnly("pasting documents")) {
      return;
    }

    if (isJsonViewActive()) {
      viewContainer.getJsonView().getEditor().paste();
    }
    else {
      pasteFromClipboard();
    }
  }

  /**
   * Imports documents from clipboard.
   */
  @Override
  public void pasteFromClipboard()
  {
    // Checked again because this method is also reached directly, not only through pasteDocuments.
    if (blockIfReadOnly("pasting documents")) {
      return;
    }

    // Shell JSON format; documents whose _id already exists are inserted with a new id.
    importFromClipboard(ExportFormat.JSON_MONGO_SHELL, DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
  }

  public void importFromClipboard(ExportFormat format, DocumentInsertionMode insertMode)
  {
    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // The import needs explicit confirmation.
    if (!Dialogs.confirm(getShell(), "Paste Documents", "Import documents from clipboard?")) {
      return;
    }

    ClipboardReader reader = ClipboardReader.from(getDisplay());

    // The clipboard must hold text and the format must be JSON; otherwise the error below is
    // shown.
    if (reader.getText() != null && format.isJson) {

      // The completion message is shown as a notification on the UI thread and asks for a refresh,
      // since the view is not reloaded after the import.
      DocsListenerBase syncCallback = createJob(this, (Function<String, Void>) message -> {
        WidgetUtils.runOnUiThreadLater(() -> NotificationManager.INSTANCE.showNotice(getShell(), NotificationType.INFO,
          message + " Please refresh to update the view."));
        return null;
      }, "Import Documents",
        String.format("Target: %s.%s @ %s", databaseName, collectionName, getConnection().getSettings().toShortString()),
        "Source: clipboard"
      );

      ExportTask importJob = ImportJobFactory.create(reader, getConnection(), databaseName, collectionName, insertMode);

      DocsViewEvent job = importExportService.runImportOperation(importJob, syncCallback);
      // The event goes to both the view and the listener, so each can check later callbacks
      // against the same request.
      setCurrentRequest(job);
      syncCallback.setCurrentRequest(job);

      showBusyStatus("Importing documents from clipboard", false);

      // Set after showBusyStatus, which clears it.
      operationPending = true;
      return;
    }

    showErrorDialog("Import Documents", new Exception("Clipboard doesn't contain JSON text"));
  }

  /**
   * Checks whether the current document has an id field.
   * @return true if document has id field otherwise false.
   */
  public boolean hasDocumentId()
  {
    // With no selected document the answer is true, so menu items that depend on it stay enabled.
    boolean hasId = true;
    Collection2 document = viewContainer.getSelectedDocumentItem();
    if(document != null) {
      hasId = document.getIdNode() != null;
    }
    return hasId;
  }

  public void addField()
  {
    if (!AppInfo.hasFeature(EditionFeature.ADD_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    // The table view adds an array element; other views add a field.
    if (viewContainer.isTableActive()) {
      addElementAction();
    }
    else {
      addFieldAction();
    }
  }

  @Override
  public void revealNode(DocumentNode node)
  {
    viewContainer.revealNode(node);
  }

  protected void fillContextMenu(Menu menu, ContextMenuState state)
  {
    // Items that change a document are disabled when the selected document has no _id, since edits
    // address documents by it.
    boolean hasId = hasDocumentId();
    int position = 0;

    // The Field group is skipped only for a multi-field selection outside the tree view.
    if (!state.hasMultipleFieldsSelected() || isTreeViewActive()) {
      boolean separate = false;

      // position counts the groups inserted at the top of the menu.
      MenuGroup mg = WidgetUtils.createSubMenuAt(menu, state.isArrayElement() ? "Array Element" : "Field", IconFactory.getImage(IconName.Field), position++);
      if (AppInfo.hasFeature(EditionFeature.EDIT_VALUE_TYPE)) {
        if (state.canEditValue()) {
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Edit Value / Type...");
          menuItem.setEnabled(hasId);
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE);
          menuItem.setImage(IconFactory.getImage(IconName.FieldEdit));
          menuItem.addSelectionListener(new ItemActionListener2(this));
          separate = true;
        }
        else if (state.canEditTableValue()) { // element in table view
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Edit Value / Type...");
          menuItem.setEnabled(hasId);
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_VALUE);
          menuItem.setImage(IconFactory.getImage(IconName.FieldEdit));
          menuItem.addSelectionListener(new EditTableValueListener(this));
          separate = true;
        }
      }

      if (AppInfo.hasFeature(EditionFeature.REMOVE_FIELD)) {
        if (state.canRemoveField()) {
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Remove Field...");
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
          menuItem.setEnabled(hasId);
          menuItem.setImage(blankIcon);
          menuItem.addSelectionListener(new ActionSelectionListener(this));
          separate = true;
        } else if (state.hasMultipleFieldsSelected()) { // multiple fields in tree view
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Remove Fields...");
          menuItem.setEnabled(hasId);
          menuItem.setImage(blankIcon);
          menuItem.addSelectionListener(new RemoveFieldsListener(this));
          separate = true;
        } else if (state.canRemoveElement()) {
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Remove Element...");
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
          menuItem.setEnabled(hasId);
          menuItem.setImage(blankIcon);
          menuItem.addSelectionListener(new RemoveElementListener(this));
        }
      }

      if (AppInfo.hasFeature(EditionFeature.RENAME_FIELD) && state.canRenameField()) {
        MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Rename Field...");
        menuItem.setEnabled(hasId);
        ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_RENAME_FIELD);
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new ReloadViewSelectionListener2(this));
        separate = true;
      }

      if (AppInfo.hasFeature(EditionFeature.ADD_FIELD)) {
        if (state.isArrayElement()) {
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Add Element...");
          menuItem.setEnabled(hasId);
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD);
          menuItem.setImage(IconFactory.getImage(IconName.FieldAdd));
          menuItem.addSelectionListener(new ConnectionInfo(this));
          separate = true;
        } else if (state.canAddField()) { // field in object
          MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          menuItem.setText("Add Field/Value...");
          menuItem.setEnabled(hasId);
          ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD);
          menuItem.setImage(IconFactory.getImage(IconName.FieldAdd));
          menuItem.addSelectionListener(new AddFieldValueListener(this));
          separate = true;
        } else if (state.canAddColumn()) { // field in table view
          MenuItem subItem = new ToggleButton(mg.subMenu, SWT.PUSH);
          subItem.setText("Add Field (Column)...");
          subItem.setEnabled(hasId);
          ActionIdBinder.bind(subItem, CommandId.MAIN_MENU_DOCUMENT_ADD_FIELD);
          subItem.setImage(IconFactory.getImage(IconName.FieldAdd));
          subItem.addSelectionListener(new AddColumnListener(this));
          separate = true;
        }
      }

      if (state.isBinaryField()) {
        ToggleButton.addMenuItem("Save to File...", mg.subMenu, selectionEvent -> showFileSaveTask());
        ToggleButton.addMenuItem("Load from File...", mg.subMenu, selectionEvent -> importBinaryFromFile());
        separate = true;
      }

      // A group with no usable item is shown disabled rather than hidden.
      if (!separate) {
        mg.rootItem.setEnabled(false);
      }
    }

    boolean separate = false;

    MenuGroup mg = WidgetUtils.createSubMenuAt(menu, "Document", IconFactory.getImage(IconName.Document), position++);

    if (state.canInsertDocument()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Insert Document...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
      menuItem.setImage(IconFactory.getImage(IconName.DocumentAdd));
      menuItem.setEnabled(hasId);
      menuItem.addSelectionListener(new RefreshViewSelectionListener(this));
      separate = true;
    }

    if (state.canDeleteDocument()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Delete Document...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
      menuItem.setEnabled(hasId);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ResetSelectionListener(this));
      separate = true;
    } else if (state.hasMultipleFieldsSelected()) { // multiple fields in tree view
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Delete Selected Documents...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
      menuItem.setEnabled(hasId);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ExpandAllSelectionListener(this));
      separate = true;
    }

    if (state.canViewDocument()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("View Document (JSON)...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
      menuItem.setImage(IconFactory.getImage(IconName.DocumentView));
      menuItem.addSelectionListener(new ConnectionFilter(this));
      separate = true;
    }

    if (state.canEditDocument()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Edit Document (JSON)...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
      menuItem.setEnabled(hasId);
      menuItem.setImage(IconFactory.getImage(IconName.DocumentEdit));
      menuItem.addSelectionListener(new SelectionListener2(this));
      separate = true;
    }

    if (!separate) {
      mg.rootItem.setEnabled(false);
    }

    // separate copy/paste stuff with a separator
    if (position > 0) {
      // position is at least 1 here because the Document group always takes a slot, so this
      // separator is always added.
      new MenuItem(menu, SWT.SEPARATOR, position++);
    }

    if (viewContainer.isJsonActive()) {
      viewContainer.getJsonView().getEditor().addSelectAllItem(menu);
    }

    separate = false;
    // The Copy group is appended after the earlier items, not at a fixed position.
    mg = WidgetUtils.createSubMenu(menu, "Copy", copyIcon);

    if (viewContainer.isJsonActive()) {
      viewContainer.getJsonView().getEditor().addCopyItem(mg.subMenu, "&Copy Text Selection");
      separate = true;
    }

    // Value, field and path copies are offered only for a single field.
    if (state.isSingleField()) { // cell or value in tree view
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Value As Text");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      menuItem.setImage(copyIcon);
      menuItem.addSelectionListener(new ValueAsTextSelectionListener(this));

      menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Value");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ValueSelectionListener(this));

      menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Field");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_FIELD);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new FieldSelectionListener(this));

      MenuItem menuItem2 = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem2.setText("Copy Field Path");
      ActionIdBinder.bind(menuItem2, CommandId.MAIN_MENU_EDIT_COPY_PATH);
      menuItem2.setImage(blankIcon);
      menuItem2.addSelectionListener(new FieldPathSelectListener(this));

      new ToggleButton(mg.subMenu, SWT.SEPARATOR);

      separate = true;
    } else if (state.hasMultipleItemsSelected()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Selected Items");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      menuItem.setImage(copyIcon);
      menuItem.addSelectionListener(new ConfigurePage(this));

      new ToggleButton(mg.subMenu, SWT.SEPARATOR);

      separate = true;
    }

    if (state.isDocumentInTree()) { // document in tree view
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Document");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ReloadViewListener(this));

      separate = true;
    } else if (state.areDocumentsInTable()) { // selection of documents in table view
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Selected Documents");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new CopySelectedDocumentsListener(this));

      separate = true;
    } else if (state.hasMultipleItemsSelected()) {
      MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Selected Items");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      menuItem.setImage(copyIcon);
      menuItem.addSelectionListener(new ConfigurePage(this));

      menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
      menuItem.setText("Copy Selected Documents");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_COPY_DOCUMENT);
      menuItem.setImage(duplicateIcon);
      menuItem.addSelectionListener(new CopySelectedDocumentsListener(this));

      separate = true;
    }

    // CSV and Excel copies exist only in the table view, each only with its edition feature.
    if (state.isDocumentInTable()) { // document in table view
      if (AppInfo.hasFeature(EditionFeature.COPY_DOCUMENT_AS_CSV)) {
        MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Document as CSV");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new DisplayModeSelectionListener(this));

        menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Document as CSV (no headers)");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new ToggleSelectionListener2(this));
        separate = true;
      }

      if (AppInfo.hasFeature(EditionFeature.COPY_DOCUMENT_FOR_EXCEL)) {
        MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Document for Excel");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new ToggleListener(this));

        menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Document for Excel (no headers)");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new SelectionHandler(this));
        separate = true;
      }
    } else if (state.areMultipleDocumentsInTable()) { // selection of documents in table view
      if (AppInfo.hasFeature(EditionFeature.COPY_DOCUMENT_AS_CSV)) {
        MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Selected Documents as CSV");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new EnableSelectionListener(this));

        menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Selected Documents as CSV (no headers)");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new EditLockListener(this));
        separate = true;
      }
      if (AppInfo.hasFeature(EditionFeature.COPY_DOCUMENT_FOR_EXCEL)) {
        MenuItem menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Selected Documents for Excel");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new ToggleListener(this));

        menuItem = new ToggleButton(mg.subMenu, SWT.PUSH);
        menuItem.setText("Copy Selected Documents for Excel (no headers)");
        menuItem.setImage(blankIcon);
        menuItem.addSelectionListener(new SelectionHandler(this));
        separate = true;
      }
    }

    if (!separate) {
      mg.rootItem.setEnabled(false);
    }

    // The paste item sits at the top level, outside the Copy group.
    if(state.canPaste()){
      // paste
      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Paste Document(s)...");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_EDIT_PASTE_DOCUMENTS );
      menuItem.setImage(pasteIcon);
      menuItem.addSelectionListener(new PasteListener(this));
    }

    // separate expand stuff from copy/paste stuff with a separator
    if (state.canExpand() || state.canExpand() || state.canExpand()) {
      // Added only when expand items follow.
      new MenuItem(menu, SWT.SEPARATOR);
    }

    if (state.canExpand()) {
      // expand row
      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Expand");
      ActionIdBinder.bind(menuItem, CommandId.GENERAL_EXPAND);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ExpandListener(this));
    }

    if (state.canExpand()) {
      // expand row recursively
      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Expand Recursively");
      ActionIdBinder.bind(menuItem, CommandId.GENERAL_EXPAND_RECURSIVELY);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ExpandRecursiveListener(this));
    }

    if (state.canExpand()) {
      // collapse row
      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Collapse");
      ActionIdBinder.bind(menuItem, CommandId.GENERAL_COLLAPSE);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new QueryPanel(this));
    }

    if (AppInfo.hasFeature(EditionFeature.FOLLOW_REFERENCE) && state.canFollowReference()) {
      // separator
      new MenuItem(menu, SWT.SEPARATOR);

      MenuItem subItem = new ToggleButton(menu, SWT.PUSH);
      subItem.setText("Follow Reference");
      subItem.setImage(blankIcon);
      ActionIdBinder.bind(subItem, CommandId.RESULT_VIEWS_FOLLOW_REFERENCE);
      subItem.addSelectionListener(new FollowReferenceListener(this));
    }

    if (state.canStepIntoColumn() || state.canStepIntoColumn() || state.canStepOut()
      || AppInfo.hasFeature(EditionFeature.TOGGLE_EMBEDDED_FIELDS) && state.getEmbeddedFieldsAction().isPresent()) {
      new MenuItem(menu, SWT.SEPARATOR);
    }

    if (state.canStepIntoColumn()) {
      MenuItem stepInTableItem = new ToggleButton(menu, SWT.PUSH);
      stepInTableItem.setText("Step Into Column");
      ActionIdBinder.bind(stepInTableItem, CommandId.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
      stepInTableItem.setImage(IconFactory.getImage(IconName.TableColumn));
      stepInTableItem.addSelectionListener(new ShowEmbeddedFieldsListener(this));
      // Step Into Column becomes the menu's default item.
      menu.setDefaultItem(stepInTableItem);
    }

    if (state.canStepIntoColumn()) {
      MenuItem stepCellItem = new ToggleButton(menu, SWT.PUSH);
      stepCellItem.setText("Step Into Cell");
      ActionIdBinder.bind(stepCellItem, CommandId.MAIN_MENU_VIEW_STEP_INTO_CELL);
      stepCellItem.setImage(IconFactory.getImage(IconName.TableCell));
      stepCellItem.addSelectionListener(new StepIntoCellListener(this));
    }

    if (AppInfo.hasFeature(EditionFeature.TOGGLE_EMBEDDED_FIELDS) && state.getEmbeddedFieldsAction().isPresent()) {
      MenuItem embeddedItem = new ToggleButton(menu, SWT.PUSH);
      // Other actions leave the item without text or image.
      switch (state.getEmbeddedFieldsAction().get()) {
        case COLLECTION_SHOW_EMBEDDED_FIELDS:
          embeddedItem.setText("Show Embedded Fields");
          embeddedItem.setImage(IconFactory.getImage(IconName.ShowEmbedded));
          break;
        case COLLECTION_HIDE_EMBEDDED_FIELDS:
          embeddedItem.setText("Hide Embedded Fields");
          embeddedItem.setImage(IconFactory.getImage(IconName.HideEmbedded));
          break;
        default:
          break;
      }

      ActionIdBinder.bind(embeddedItem, CommandId.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS);
      embeddedItem.addSelectionListener(new ViewActionListener(this));

      MenuItem embeddedItemAll = new ToggleButton(menu, SWT.PUSH);
      embeddedItemAll.setText("Show All Embedded Fields");
      embeddedItemAll.setImage(blankIcon);
      embeddedItemAll.addSelectionListener(new ShowAllEmbeddedListener(this));

      MenuItem embeddedItemNone = new ToggleButton(menu, SWT.PUSH);
      embeddedItemNone.setText("Hide All Embedded Fields");
      embeddedItemNone.setImage(blankIcon);
      embeddedItemNone.addSelectionListener(new ReloadViewSelectionListener(this));

      MenuItem embeddedItemDefault = new ToggleButton(menu, SWT.PUSH);
      embeddedItemDefault.setText("Restore Default View");
      embeddedItemDefault.setImage(blankIcon);
      embeddedItemDefault.addSelectionListener(new ImportContext(this));
    }

    if (state.canStepOut()) {
      // step out
      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Step Out");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_VIEW_STEP_OUT);
      menuItem.setImage(blankIcon);
      menuItem.addSelectionListener(new ItemActionListener(this));
    }

    // The active panel appends its own items after the shared ones.
    if (viewContainer.getActivePanel() != null) {
      viewContainer.getActivePanel().fillContextMenu(menu);
    }

    if (viewContainer.isJsonActive()) {
      viewContainer.getJsonView().getEditor().addFoldingItems(menu);
    }

    // The query builder item is offered only for a single field.
    if (state.isSingleField()) {
      new MenuItem(menu, SWT.SEPARATOR);

      MenuItem menuItem = new ToggleButton(menu, SWT.PUSH);
      menuItem.setText("Visual Query Builder");
      ActionIdBinder.bind(menuItem, CommandId.MAIN_MENU_COLLECTION_TOGGLE_VQB);
      menuItem.setImage(IconFactory.getImage(IconName.VisualQueryBuilder));
      menuItem.addSelectionListener(new VisualQueryBuilderListener(this));
    }

    // separator
    new MenuItem(menu, SWT.SEPARATOR);

    // action items
    ToggleButton refreshView = new ToggleButton(menu, SWT.PUSH);
    // Always added, whatever the selection; only its enabled state depends on the menu state.
    refreshView.setText("Refresh View");
    ActionIdBinder.bind(refreshView, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
    refreshView.highlight();
    refreshView.setEnabled(state.canRefreshView());
    refreshView.addSelectionListener(new RefreshListener(this));

    if (state.canRefreshDocument()) {
      ToggleButton refreshDocument = new ToggleButton(menu, SWT.PUSH);
      refreshDocument.setText("Refresh Document");
      refreshDocument.highlight();
      refreshDocument.setEnabled(hasId);
      ActionIdBinder.bind(refreshDocument, CommandId.MAIN_MENU_VIEW_REFRESH_DOCUMENT);
      refreshDocument.addSelectionListener(new RevertListener(this));
    }

    // Read-only views get no update or delete dialog items at all.
    if (!isReadOnly() && state.canShowUpdateDialogs()) {
      new MenuItem(menu, SWT.SEPARATOR);

      MenuItem showUpdate = new ToggleButton(menu, SWT.PUSH);
      showUpdate.setText("Update Dialog...");
      showUpdate.setEnabled(hasId);
      ActionIdBinder.bind(showUpdate, CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
      showUpdate.setImage(IconFactory.getImage(IconName.ShowUpdateDialog));
      showUpdate.addSelectionListener(new CollapseSelectionListener(this));

      MenuItem showRemove = new ToggleButton(menu, SWT.PUSH);
      showRemove.setText("Delete Dialog...");
      showRemove.setEnabled(hasId);
      ActionIdBinder.bind(showRemove, CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
      showRemove.setImage(IconFactory.getImage(IconName.ShowRemoveDialog));
      showRemove.addSelectionListener(new DeleteDialogListener(this));
    }
  }

  private void setOperationStatusOff()
  {
    // Disables the paging and customize controls and the result container while an operation runs.
    setStatusControlsEnabled(false);
    if (!WidgetUtils.isDisposed(viewContainer)) {
      viewContainer.setEnabled(false);
    }
  }

  private void setOperationStatusOn()
  {
    // Restores controls only as far as the view itself is enabled, so a disabled view keeps them
    // off.
    boolean b = isEnabled();
    setStatusControlsEnabled(b);
    if (!WidgetUtils.isDisposed(viewContainer)) {
      viewContainer.setEnabled(b);
    }
  }

  public void reloadView()
  {
    // Delegates to the inherited reload.
    reload();
  }

  public void collapseColumns()
  {
    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.setColumnsExpanded(false);
    }
  }

  public void expandColumns()
  {
    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.setColumnsExpanded(true);
    }
  }

  public void showEmbeddedFields()
  {
    // Each embedded-field action checks its edition feature first, and the feature check shows its
    // dialog when missing.
    if (!AppInfo.checkFeature(getShell(), EditionFeature.TOGGLE_EMBEDDED_FIELDS)) {
      return;
    }

    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.showEmbeddedFields();
    }
  }

  public void hideEmbeddedFields()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.TOGGLE_EMBEDDED_FIELDS)) {
      return;
    }

    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.hideEmbeddedFields();
    }
  }

  public void showAllEmbeddedFields()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.TOGGLE_EMBEDDED_FIELDS)) {
      return;
    }

    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.showAllEmbeddedFields();
    }
  }

  public void hideAllEmbeddedFields()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.TOGGLE_EMBEDDED_FIELDS)) {
      return;
    }

    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.hideAllEmbeddedFields();
    }
  }

  public void restoreDefaultView()
  {
    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.restoreDefaultView();
    }
  }

  public void resetColumns()
  {
    TableDocsView tdv = viewContainer.getTableView();
    if (tdv != null) {
      tdv.rebuildColumns();
    }
  }

  /**
   * Expansion callbacks have nothing to do here.
   */
  @Override
  public void onDocumentExpanded(Collection2 document, TreeViewer treeViewer)
  {
  }

  @Override
  public void onObjectExpanded(Database object, TreeViewer treeViewer)
  {
  }

  @Override
  public void onArrayExpanded(ArrayField field, TreeViewer treeViewer)
  {
  }

  @Override
  public void onDocumentCollapsed(Collection2 document, TreeViewer treeViewer)
  {
  }

  @Override
  public void onObjectCollapsed(Database object, TreeViewer treeViewer)
  {
  }

  @Override
  public void onArrayCollapsed(ArrayField field, TreeViewer treeViewer)
  {
  }

  /**
   * Changes the document value at the given node.
   *
   * @param node
   * @param type
   * @param value
   */
  @Override
  public void setValue(final DocumentNode node, FieldType type, Object value)
  {
    // Read-only first, then busy; a blocked edit never disables the controls.
    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // Controls go off before the controller call. If it declines to start, they come back at once;
    // otherwise finishOperation restores them later.
    setOperationStatusOff();
    if (controller.setValue(getConnection(), databaseName, collectionName, this, node, type, value)) {
      setStatusMessage("Setting value of '" + node.getPath() + "'");
    }
    else {
      setOperationStatusOn();
    }
  }

  @Override
  public void addFieldValue(DocumentNode objectNode, List<DocumentNode> objectNodePath, int pathLevel, String newFieldName, FieldType type, Object value, DocumentScope scope)
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // The new field is wrapped as a node before it goes to the controller.
    DocumentNode nn = new DocumentNode(newFieldName, type, value);

    setOperationStatusOff();

    // The prompt is passed in so the controller can ask before replacing a parent key.
    if (controller.addField(getConnection(), databaseName, collectionName, this, objectNode, objectNodePath, pathLevel, nn, scope, getQueryText(), overwriteParentPrompt(getShell()))) {
      // On success the table is told to show the column for the new field name.
      removeFieldNodes(newFieldName);
      setStatusMessage("Adding new key and value");
    }
    else {
      setOperationStatusOn();
    }
  }

  private void removeFieldNodes(String fieldName)
  {
    viewContainer.getTableView().showColumn(fieldName);
  }
  
  /**
   * Prompt the user asking if they want to overwrite the parent node when adding a new key.
   *
   * @param shell The SWT shell that should be used for the prompt.
   * @return The operation that displays the prompt and returns <code>true</code> if the user decides to overwrite.
   */
  public static Function<DocumentNode, Boolean> overwriteParentPrompt(Shell shell)
  {
    // The function yields true only when the first button, Overwrite, is chosen; the preview is
    // the node's display text shortened to 50 characters.
    return node ->
      Dialogs.ask(shell,
        "Set Value",
        "Do you want to overwrite parent key\n'" + node.getPath() + "' of type " + node.getType().toString() + ":\n"
          + TextUtils.abbreviate(new JsonFormatter().toDisplayString(node), 50) + "\n?",
        3,
        new String[]{"&Overwrite", "&Cancel"},
        0) == 0;
  }

  @Override
  public void renameField(DocumentNode node, String newName)
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    setOperationStatusOff();
    if (controller.renameField(getConnection(), databaseName, collectionName, this, node, newName)) {
      setStatusMessage("Renaming field '" + node.getPath() + "'");
    }
    else {
      setOperationStatusOn();
    }
  }

  @Override
  public void onSelectionChanged()
  {
    // Selection changes during an operation are ignored.
    if (busy) {
      return;
    }

    // Keeps the view type combo in step with the active view.
    selectViewTab(getCurrentViewType());

    int numberSelected = viewContainer.getSelectionCount();
    if (numberSelected == 0) {
      statusLabel.setText("");
    }

    // The tree counts items, the other views count documents.
    if (isTreeViewActive()) {
      statusLabel.setText(TextUtils.pluralize(numberSelected, "item") + " selected");
    }
    else {
      statusLabel.setText(TextUtils.pluralize(numberSelected, "document") + " selected");
    }
  }

  /**
   * Shows the cached page starting at the given offset.
   * @param newOffset offset in the result set
   * @param pageSizeValue size as specified in the view
   * @return number of documents shown
   */
  protected int showPage(int newOffset, int pageSizeValue)
  {
    // A fresh list keeps the cache separate from the page handed to the container.
    List<Collection2> documentPage = documentList.getRange(newOffset, pageSizeValue);
    DocumentList collection = DocumentList.create(getConnection(), getDatabaseName(), getCollectionName());
    collection.setVisible(false);
    collection.addAll(documentPage);

    // pageOffset must be set before numbering, which starts from it.
    pageOffset = newOffset;
    numberDocuments(collection);

    // The new page replaces the container's documents.
    viewContainer.setDocument(collection);

    updatePageInfo(newOffset);
    updatePagingItems();
    
    // Integer format with grouping, such as 1,000 in an English locale.
    NumberFormat f = NumberFormat.getIntegerInstance();
    f.setGroupingUsed(true);
    StringBuilder msg = new StringBuilder();
    msg.append("Displaying ");
    msg.append(f.format(documentPage.size()));
    msg.append(TextUtils.pluralize(" document", documentPage.size()));

    statusLabel.setText(msg.toString());

    // Keeps the Displaying text when finishOperation runs.
    statusOverridden = true;

    return documentPage.size();
  }

  /**
   * Configure state of toolbar items
   */
  @Override
  public void updatePagingItems()
  {
    WidgetUtils.setEnabled(firstPageItem, pageOffset > 0);
    WidgetUtils.setEnabled(previousPageItem, pageOffset > 0);
    WidgetUtils.setEnabled(nextPageItem, !hasNoNextPage());
    // Besides navigation, this turns on the read-only item, the view type combo and the customize
    // button, which start disabled until a page is shown.
    WidgetUtils.setEnabled(readOnlyItem, true);
    WidgetUtils.setControlEnabled(viewTypeCombo, true);
    WidgetUtils.setEnabled(customizeViewItem, true);
  }

  /**
   * Assigns sequential numbers to documents for user reference, has no other
   * purpose but displaying.
   */
  protected void numberDocuments(DocumentList documentList)
  {
    if (documentList == null) {
      return;
    }

    // Numbering starts at pageOffset + 1. Example: at offset 50 the first document is named (51),
    // with its _id appended when it has one.
    int number = pageOffset;

    for (Collection2 collection2 : documentList.getDocuments()) {
      // Manually added documents keep their (added) names and take no number.
      if (collection2 != null && !collection2.added) {

        number++;
        String qualifier = "";

        if (collection2.hasChild("_id")) {
          qualifier = " {_id : " + valueFormatter.toIdString(collection2.getIdNode()) + "}";
        }

        collection2.setName("(" + String.valueOf(number) + ")" + qualifier);

      }
    }
  }

  /**
   * Number of shown documents, not counting manually added ones.
   */
  protected int getVisibleRowCount()
  {
    DocumentList documentList = getCurrentDocuments();
    if (documentList == null) {
      return 0;
    }

    // Example: 53 documents on the page, 3 of them added by hand, gives 50.
    return (documentList.size() - addedDocuments.size());
  }

  protected void updatePageInfo(int offset)
  {
    if (WidgetUtils.isDisposed(pageInfoLabel)) {
      return;
    }

    // Example: offset 50 with 50 visible and 2 added gives "Documents 51 to 100 (+ 2 added)"; with
    // nothing visible the range reads "-- to --". Numbers use US grouping, such as 1,001.
    int visibleCount = getVisibleRowCount();
    StrBuilder sb = new StrBuilder();

    sb.append("Documents ");
    if (visibleCount > 0) {
      sb.append(NumberFormat.getNumberInstance(Locale.US).format(offset + 1));
      sb.append(" to ");
      sb.append(NumberFormat.getNumberInstance(Locale.US).format(offset + visibleCount));
    }
    else {
      sb.append("-- to --");
    }

    // mention manually added documents
    if (addedDocuments.isEmpty() == false) {
      sb.append(" (+ ");
      sb.append(NumberFormat.getNumberInstance(Locale.US).format(addedDocuments.size()));
      sb.append(" added)");
    }

    pageInfoLabel.setText(sb.toString());
    // The parent is laid out again because the label width changes.
    pageInfoLabel.getParent().layout(true, true);
  }

  /**
   * Loads the specified page
   */
  protected void goToPage(int offset, int pageSizeValue)
  {
    // added documents would be lost, warn user first
    if (!addedDocuments.isEmpty()) {
      // Any button other than OK keeps the current page and its added documents.
      final String[] buttons = {
        IDialogConstants.OK_LABEL,
        "Stay On Page",
      };

      String msg =
        "You have manually added documents on this page. These documents have been written " +
          "to your collection.\n\n" +
          "Note that these newly added documents were not part of your current result set and " +
          "will not be shown again here when you move away from the current page.";

      int option;

      option = Dialogs.ask(getShell(), "Added Documents", msg, 2,
        buttons, 0);

      if (option != 0) {
        return;
      }

      // Cleared only after the user agreed to leave.
      addedDocuments.clear();
    }

    // A range already in the cache is shown without a query, with a zero duration in the status
    // panel.
    if (documentList.containsRange(offset, pageSizeValue) == true) {
      showPage(offset, pageSizeValue);
      statusPanel.update(Duration.ZERO, false);
      viewContainer.expandDefault();
    }
    else {
      // Otherwise the page is fetched.
      fetchPage(offset, pageSizeValue);
    }
  }

  protected boolean hasOperationQueryResult()
  {
    // True only for a result that can still fetch more documents.
    return queryResult != null && queryResult.hasMore();
  }

  protected int getResultPageOffset()
  {
    // Example: a result with more to fetch that has fetched 300 documents gives 300; -1 when there
    // is no result or nothing more.
    return (queryResult == null || !queryResult.hasMore()) ? -1 : (int) queryResult.getFetchedCount();
  }

  @Override
  public void onQueryResult(DocumentResult result, boolean isQueryResult)
  {
    if (isDisposed()) {
      return;
    }

    // Results for any request other than the current one are discarded, so a cancelled query
    // cannot overwrite the page.
    if (!result.isFor(currentRequest)) {
      Logger.debug("Discarding cancelled result for " + result);
      return;
    }

    showQueryResult(result, isQueryResult);
  }

  private void showQueryResult(DocumentResult result, boolean isQueryResult)
  {
    queryResult = result;
    // A new result drops the manually added documents.
    addedDocuments.clear();

    if (queryResult == null) {
      // Without a result, the cache is shown from offset 0.
      showPage(0, pageSize);
      if (isQueryResult) {
        statusLabel.setText("0 documents in result");
        statusOverridden = true;
      }
    }
    else {
      DocsQuery query = result.getQuery();

      if (query != null) {
        viewContainer.getTableView().applyQueryKind(query.getQueryKind());
      }

      // Documents are placed into the cache from the result's start index.
      documentList.setDocuments(result.getDocuments().getDocuments(), result.getStartIndex());

      // The page shown is the one the result names, not necessarily offset 0.
      showPage(result.getPageOffset(), pageSize);

      Duration duration = result.getDuration();
      if (duration != null) {
        // The start time is passed only when one was recorded.
        if (startTime != null) {
          statusPanel.setStartTime(startTime);
        }

        statusPanel.setDuration(duration);
        statusPanel.setEndTime(LocalDateTime.now());
      }

      if (expandOnLoad) {
        viewContainer.expandDefault();
      }
    }

    ActiveViewKind viewKind = viewContainer.getActiveViewKind();
    // On macOS the tree needs its nearest scrolling ancestor laid out again after new content.
    if (Platform.isMac() && ActiveViewKind.TREE.equals(viewKind)) {

      // find the parent of the tree that scrolls and re-layout it
      ScrollComposite scrollComposite = null;
      for (Control c = viewContainer.getParent(); c != null; c = c.getParent()) {
        if (c instanceof ScrollComposite) {
          scrollComposite = (ScrollComposite) c;
          break;
        }
      }

      if (scrollComposite != null) {
        scrollComposite.layout(true, true);
      }
    }
  }

  @Override
  public void onResultComplete(DocumentResult result) {
    // Re-renders from the stored queryResult after the default handling.
    DocsView.super.onResultComplete(result);
    if (isDisposed()) {
      return;
    }
    showQueryResult(queryResult, true);
  }

  @Override
  public void onQueryFailed(DocumentResult result, Throwable throwable)
  {
    // Pending timer work is cancelled before the default failure handling.
    TimerUtils.cancel(pendingTask);
    DocsView.super.onQueryFailed(result, throwable);
    closeQueryResult();
  }

  /**
   * Closes the current operation query result, if any.
   */
  protected void closeQueryResult()
  {
    // The field keeps its reference after closing.
    if (queryResult != null) {
      queryResult.close();
    }
  }

  public void setDuration(Duration duration)
  {
    this.duration = duration;
  }

  public Duration getDuration()
  {
    return duration;
  }

  public void setStartTime(LocalDateTime startTime)
  {
    this.startTime = startTime;
  }

  @Override
  public void refreshNode(DocumentNode document)
  {
    if (isDisposed()) {
      return;
    }

    viewContainer.refreshNode(document);
  }

  /**
   * Removes the given field from its parent object and updates the view.
   *
   * @param doc node to remove
   */
  @Override
  public void onFieldRemoved(DocumentNode doc)
  {
    // Removal is refused in read-only views.
    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (isDisposed()) {
      return;
    }

    DocumentNode parent = doc.getParent();
    // Only fields of an object parent are removed; others are left as they are.
    if (parent != null && parent instanceof Database) {
      Database obj = (Database) parent;

      // remember selection
      DocumentNode stickyNode;
      if (viewContainer.isTreeActive()) {
        // The next sibling is picked before removal so the selection moves there; an
        // alphabetically sorted tree picks the next one in sorted order.
        boolean sortedKids = viewContainer.getTreeView().getSortOrder() == SortOrder.Alphabetical;
        stickyNode = sortedKids ? obj.nextSortedSibling(doc) : obj.nextSibling(doc);
      }
      else {
        stickyNode = obj.nextSibling(doc);
      }

      // update tree view
      obj.removeChild(doc);
      // Redraws the parent after the child is gone.
      onNodeUpdated(obj, NodeUpdate.FIELD_REMOVED);

      // revert selection
      viewContainer.selectNode(stickyNode);

    }
  }

  @Override
  public void onNodeUpdated(DocumentNode node, NodeUpdate reason)
  {
    if (isDisposed()) {
      return;
    }

    // Skipped once the view is disposed; otherwise the container redraws the node for the given
    // reason.
    viewContainer.updateNode(node, reason);
  }

  @Override
  public void refreshDocument(final Collection2 doc)
  {
    if (isDisposed()) {
      return;
    }

    // The controller returns null when no refresh was started, and then nothing changes.
    DocsViewEvent id = controller.refreshDocument(getConnection(), databaseName, collectionName, doc, this);
    if (id == null) {
      return;
    }

    // A document refresh is not kept as the last query.
    preserveView = false;
    setCurrentRequest(id);

    // Immediate display, then the pending flags, because showStatus clears operationPending.
    showStatus("Refreshing document", true, false);

    operationPending = true;
    refreshPending   = true;
  }

  @Override
  public void asyncExecOnUiThread(Runnable runnable)
  {
    // Both the view and the display are checked, since posting to a disposed display would fail.
    if (isDisposed()) {
      return;
    }

    if (getDisplay().isDisposed()) {
      return;
    }

    getDisplay().asyncExec(runnable);
  }

  @Override
  public void onOperationInfo(String title, final String message)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      // The operation is finished before any dialog opens; an empty message shows nothing.
      finishOperation();

      if (!Strings.isNullOrEmpty(message)) {
        Dialogs.showInfo(getShell(), title, message);
      }
    });
  }

  @Override
  public void onOperationMessage(String title, final String message, boolean isRefresh)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      finishOperation();

      if (Strings.isNullOrEmpty(message)) {
        return;
      }

      // For a refresh message the user can rerun the query from the dialog.
      if (isRefresh) {
        int option = Dialogs.ask(getShell(), title,
          message + "\n\nWould you like to refresh your view?", 2,
          new String[]{"Refresh View", IDialogConstants.CLOSE_LABEL}, 0);

        if (option == 0) {
          refresh();
        }
      }
      else {
        Dialogs.showInfo(getShell(), title, message);
      }
    });
  }

  @Override
  public void onOperationError(String title, Throwable throwable)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      finishOperation();

      // With no throwable the operation only finishes.
      if (throwable != null) {

        // An empty title becomes Operation Failed; choosing Refresh View reruns the query.
        String dialogTitle = Strings.isNullOrEmpty(title) ? "Operation Failed" : title;
        String message = ErrorTextFormatter.format("", throwable);
        int option = DetailsDialog.open(getShell(), dialogTitle, message,
          DetailsDialog.options()
            .severity(DialogSeverity.ERROR)
            .buttons("Refresh View", IDialogConstants.CLOSE_LABEL)
            .expandable(false));

        if (option == 0) {
          refresh();
        }
      }
    });
  }

  /**
   * Runnables stay in the list, so each one runs again at every later finishOperation.
   */
  private final List<Runnable> pendingRunnables = new ArrayList<>();

  public void addPendingRunnable(Runnable runnable)
  {
    pendingRunnables.add(runnable);
  }

  @Override
  public void finishOperation()
  {
    // Posts the reset to the UI thread. Order: controls on, pending runnables, interrupt the
    // delayed presenter and bump statusSequence so a queued showStatusNow draws nothing, clear the
    // label unless showPage set it, remove the bar, cancel the timer, collapse the progress area
    // and hide cancel, clear the flags, restore the enabled state, and finally clear the request
    // so its query can be kept.
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      setControlsEnabled(true);

      pendingRunnables.forEach(Runnable::run);

      if (statusThread != null) {
        statusThread.interrupt();
      }
      statusSequence++;

      // A page shown during the operation keeps its Displaying text.
      if (!statusOverridden) {
        statusLabel.setText("");
      }

      if (progressBar != null) {
        progressBar.dispose();
        progressBar = null;
      }

      if (pendingTask != null) {
        TimerUtils.cancel(pendingTask);
      }

      GridData pcLayoutData = ((GridData) progressComposite.getLayoutData());
      pcLayoutData.widthHint = 0;
      progressComposite.setLayoutData(pcLayoutData);
      progressComposite.setVisible(false);

      statusToolBar.setVisible(false);
      statusComposite.layout(true);

      operationPending = false;
      refreshPending   = false;
      busy             = false;

      currentJob = null;

      setOperationStatusOn();

      // Last, so the query of the finished request is still there to be kept.
      setCurrentRequest(null);
    });
  }

  @Override
  public DocsViewEvent getCurrentRequest()
  {
    return currentRequest;
  }

  @Override
  public void setCurrentRequest(DocsViewEvent request)
  {
    // Clearing a request stores its query as lastDocument when preserveView is set, then resets
    // preserveView for the next request. Example: refreshDocument sets it false, so the refresh
    // query is dropped and the earlier query stays.
    if (request == null && currentRequest != null) {
      if (preserveView && currentRequest.getQuery() != null) {
        lastDocument = currentRequest.getQuery();
      }

      preserveView = true;
    }

    this.currentRequest = request;
  }

  @Override
  public void attach(DocsViewEvent event)
  {
    setCurrentRequest(event);
  }

  @Override
  public void setEvent(DocsViewEvent event)
  {
    setCurrentRequest(event);
  }

  @Override
  public boolean isCurrent(DocsViewEvent event)
  {
    // Identity, not equality: only the exact current object counts, and null never does.
    return event != null && event == currentRequest;
  }

  @Override
  public void showProgress(long position, long length)
  {
    onProgress(position, length);
  }

  public DocsQuery getQuery()
  {
    // Falls back to the last kept query once the request is cleared.
    return currentRequest != null
      ? currentRequest.getQuery()
      : lastDocument
      ;
  }

  @Override
  public void showErrorAsync(String title, String message, Throwable throwable)
  {
    // Each show method posts to the UI thread and skips a disposed view.
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      Dialogs.showErrorWithDetails(getShell(), title, message, throwable);
    });
  }

  @Override
  public void showInfoAsync(String title, String message)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      Dialogs.showInfo(getShell(), title, message);
    });
  }

  @Override
  public void showErrorMessage(String title, Throwable exception)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      Dialogs.showError(getShell(), title, exception);
    });
  }

  @Override
  public void showErrorDialog(String title, Throwable exception)
  {
    // The message text is built from the exception itself.
    showErrorDetail(title, ErrorTextFormatter.format(exception), exception);
  }

  @Override
  public void showErrorDetail(String title, String message, Throwable exception)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      Dialogs.showErrorWithDetails(getShell(), title, message, exception);
    });
  }

  @Override
  public void showWarning(String title, String message)
  {
    WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      Dialogs.showWarning(getShell(), title, message);
    });
  }

  /**
   * Shows a changed node: a whole document is read again from the server, where a value set through
   * the Edit Value dialog was written without the view holding it; a field changed in place is
   * redrawn.
   */
  @Override
  public void onDocumentRemoved(DocumentNode document)
  {
    if (document instanceof Collection2 changedDocument) {
      refreshDocument(changedDocument);
    }
    else {
      refreshNode(document);
    }
  }

  /** A single field was removed on the server: it is taken out of the view too. */
  @Override
  public void onDocumentUpdated(DocumentNode document)
  {
    // Goes through onFieldRemoved, so the read-only check there applies.
    onFieldRemoved(document);
  }

  @Override
  public void showDocument(DocumentNode document, NodeUpdate nodeUpdate)
  {
    onNodeUpdated(document, nodeUpdate);
  }

  @Override
  public void showDocumentError(DocumentNode document, Object originalValue, Throwable failure)
  {
    onValueUpdateFailed(document, originalValue, failure);
  }

  @Override
  public void showDocumentFailure(DocumentNode document, String originalName, Throwable failure)
  {
    onRenameFailed(document, originalName, failure);
  }

  /** A single document was changed on the server: it is fetched again. */
  @Override
  public void onDocumentChanged(Collection2 document)
  {
    refreshDocument(document);
  }

  @Override
  public void onCollectionMoved(Collection2 oldDocument, Collection2 newDocument)
  {
    onDocumentReplaced(oldDocument, newDocument);
  }

  private void showDocumentCount(long count)
  {
    if (isDisposed()) {
      return;
    }

    String title = "Document Count";
    // US grouping, e.g. "1,234 documents found matching your search criteria".
    String message = NumberFormat.getNumberInstance(Locale.US).format(count) + " " + TextUtils.pluralize("document", count) + " found matching your search criteria";

    // The second button copies the plain number without grouping.
    if (Dialogs.ask(getShell(), title, message, MessageDialog.INFORMATION, new String[]{"&OK", "&Copy Value To Clipboard"}, 0) == 1) {
      ClipboardUtils.copyText(Long.toString(count));
    }
  }

  @Override
  public void onValueUpdateFailed(final DocumentNode node, final Object originalValue, final Throwable exception)
  {
    if (isDisposed()) {
      return;
    }

    Dialogs.showErrorWithDetails(getShell(), "Update error", "Couldn't store value in field '" + node.getPath() + "'", exception);

    // The old value goes back into the node, and the node is redrawn before the operation ends.
    node.setValue(originalValue);
    viewContainer.refreshNode(node);

    finishOperation();
  }

  @Override
  public void onRenameFailed(final DocumentNode node, final String originalName, final Throwable exception)
  {
    if (isDisposed()) {
      return;
    }

    Dialogs.showErrorWithDetails(getShell(), "Rename error", "Couldn't rename field to '" + node.getPath() + "'", exception);

    // Restores the previous name and redraws; the operation is not finished here.
    node.setName(originalName);
    viewContainer.refreshNode(node);
  }

  @Override
  public void onDocumentReplaced(Collection2 oldDocument, Collection2 newDocument)
  {
    if (isDisposed()) {
      return;
    }

    // the new document does not have a name assigned
    newDocument.setName(oldDocument.getName());
    // The replacement is not renumbered, so it takes the old name before it replaces the old
    // document in the cache and the view.
    documentList.replace(oldDocument, newDocument);

    viewContainer.replaceDocument(oldDocument, newDocument);
  }

  /**
   * Refreshes the current page after the given document has changed.
   */
  public void refreshPage(Collection2 document)
  {
    if (isDisposed()) {
      return;
    }

    // Deletions pass null here to redraw the page and its info only.
    viewContainer.refreshDocument(document);

    // recalculate visible page state
    updatePageInfo(pageOffset);
  }

  public DocumentList getCurrentDocuments()
  {
    // Null before the container exists.
    if (viewContainer == null) {
      return null;
    }

    return viewContainer.getDocument();
  }

  /** Runs the view's query again; views that follow other state after a refresh add to this. */
  public void refreshView2()
  {
    refresh();
  }

  @Override
  public void refresh()
  {
    if (isDisposed()) {
      return;
    }

    // Reruns through requery with the current size and offset.
    requery(pageSize, pageOffset);
  }

  @Override
  public void insertDocument()
  {
    // Read-only first, then busy.
    if (blockIfReadOnly("adding a new document")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // construct the insert document dialog
    AddDocumentDialog dlg = new AddDocumentDialog(getShell(), this::validateJson, true);

    // when Add invoked, parse the JSON, pass each document to DB layer
    dlg.setOnAccept(value -> {
      // Controls go off before parsing. An array inserts each non-null document one by one;
      // anything else is inserted as one document.
      setOperationStatusOff();

      JsonParser2 parser = new JsonParser2();
      try {
        if (parser.isArray(value)) {
          List<Collection2> docs = parser.parseArray(value, true).stream().filter(Objects::nonNull).toList();
          for (int i = 0; i < docs.size(); i++) {
            insertParsedDocument(docs.get(i), value, dlg);
          }
        }
        else {
          insertParsedDocument(parser.parseDocument(value, true), value, dlg);
        }
      }
      catch (JsonValidationException e) {
        // A parse error names line and column and turns the controls back on.
        Dialogs.showInfo(getShell(), "JSON Parse Error", e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
        setOperationStatusOn();
      }
    });

    dlg.open();
  }

  /**
   * Reset before each submit, so the failure branch reopens the dialog at most once per submitted
   * document.
   */
  private boolean insertFailed;

  private void insertParsedDocument(Collection2 document, String jsonDocument, AddDocumentDialog dlg) throws JsonValidationException
  {
    insertFailed = false;
    // On success the delayed busy status starts; if the controller declines, the controls come
    // back at once.
    if (submitDocument(document, jsonDocument, dlg)) {
      setStatusMessage("Adding document");
    }
    else {
      setOperationStatusOn();
    }
  }

  public boolean submitDocument(Collection2 document, String jsonDocument, AddDocumentDialog dlg) throws JsonValidationException
  {
    // The callback runs on the UI thread. On success the document is marked added, named "(added)
    // {_id : …}", appended to the current page, tracked as added and revealed; on failure the
    // dialog reopens with the user's text.
    return controller.insertDocument(getConnection(), databaseName, collectionName, document, (BiConsumer<Throwable, Collection2>) (e, c) -> {
      // show the new document
      asyncExecOnUiThread(() -> {
        if (isDisposed()) {
          return;
        }

        if (e == null) {
          c.added = true;

          DocumentNode idField = c.getIdNode();

          String caption = "{_id : " + valueFormatter.toIdString(idField) + "}";
          c.setName("(added) " + caption);

          // Appended to the page, not the cache, so paging away drops it from the view.
          getCurrentDocuments().add(c);
          refreshPage(c);

          // keep track of which documents have been added manually,
          // they aren't part of the original result set
          addedDocuments.add(c);
          updatePageInfo(pageOffset);

          dlg.showResult(jsonDocument, "Added document " + caption);

          viewContainer.revealNode(c);
        }
        else if (insertFailed == false) {

          // when insert fails, make sure we only respond to this event once
          insertFailed = true;

          dlg.showResult(null, "Failed to insert document");
          showErrorDialog("Failed to insert document", e);
          dlg.setInitialText(dlg.getJsonText());
          dlg.open();
        }

        // Runs in both outcomes.
        finishOperation();
      });
    });
  }

  @Override
  public void refreshSelectedDocument()
  {
    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // The selection may be a field; the document holding it is refreshed.
    DocumentNode tableOrTreeSelection = viewContainer.getSelectedElement();
    if (tableOrTreeSelection == null) {
      return;
    }

    refreshDocument(tableOrTreeSelection.getDocument());
  }

  @Override
  public void deleteDocument()
  {
    if (blockIfReadOnly("document deletion")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    // The history prompt opens before the selection is checked.
    CollectionHistoryHelper.promptToEnableHistory(getShell(), getConnection(), getDatabaseName(), getCollectionName());

    DocumentNode tableOrTreeSelection = viewContainer.getSelectedElement();
    if (tableOrTreeSelection == null) {
      return;
    }

    Collection2 document = tableOrTreeSelection.getDocument();
    // Without _id the document cannot be addressed.
    if (document.getIdField() == null) {
      showErrorDialog("Failed to delete document", new Exception("_id field is currently excluded."));
      return;
    }

    // History is on unless the collection has an override.
    boolean deleteHistoryPreference = getConnection().getCollectionHistoryOverride(databaseName, collectionName).orElse(true);
    Object id = document.getId(valueFormatter);
    String message = "Delete document with _id '" + valueFormatter.toDisplayString(id) + "' ?";
    DeleteHistoryDialog dlg = new DeleteHistoryDialog(
      getShell(),
      "Delete document",
      message,
      new String[]{"&Delete Document", "&Cancel"},
      Optional.of(getConnection().getSettings().getHistorySetting()),
      deleteHistoryPreference
    );

    if (dlg.open() != 0) {
      return;
    }

    // Handled on the UI thread. Success removes the document from the added list, or from the
    // cache while lowering the result count, then from the page, which is renumbered.
    Consumer<Throwable> callback = exception -> WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      asyncExecOnUiThread(() -> {
        if (exception == null) {

          if (document.added) {

            // document was added manually
            addedDocuments.remove(document);

          }
          else {

            // remove the document from the current result set
            documentList.remove(document);

            if (queryResult != null) {
              queryResult.decrementCount();
            }
          }

          // remove the document from the current page
          DocumentList page = viewContainer.getDocument();
          if (page != null) {
            page.remove(document);
            numberDocuments(page);
          }

          // null redraws the page and its info.
          refreshPage(null);
        }
        else {
          showErrorDialog("Failed to delete document", exception);
        }

        finishOperation();
      });
    });

    // Building the filter can still fail, for example when the _id value cannot be read.
    Optional<Document> optionalFilter = buildIdFilter(document);
    if (optionalFilter.isEmpty()) {
      showErrorDialog("Failed to delete document", new Exception("_id field is currently excluded."));
    }
    else {
      setStatusMessage("Deleting document");
      Document filter = optionalFilter.get();

      // With history on, the history service runs the deletion and passes its error, if any, to
      // the same callback.
      if (dlg.isAddToHistory()) {
        controller.getHistoryService()
          .start(filter, getConnection(), getDatabaseName(), collectionName)
          .thenAccept(history -> callback.accept(history.hasError() ? history.getError() : null))
          .exceptionally(e -> {
            callback.accept(e);
            return null;
          });
      }
      else {
        // Otherwise the controller deletes by the _id filter.
        controller.deleteDocument(getConnection(), getDatabaseName(), collectionName, filter, callback);
      }
    }
  }

  /**
   * Builds {_id: {$in: [...]}} in selection order. Example: ids 1 and 2 give {_id: {$in: [1, 2]}}.
   * One document without an _id, or any exception, gives an empty result and nothing is deleted.
   */
  private Optional<Document> buildIdsFilter(LinkedHashSet<Collection2> docs)
  {
    try {
      List<Object> idValues = new ArrayList<>();
      JsonFormatter formatter = new JsonFormatter();
      for (Collection2 doc : docs) {
        Object idValue = doc.idValueOrNull(formatter);
        if (idValue == null) {
          Logger.error("Unexpected issue. Doc id is null in the given document: " + doc);
          return Optional.empty();
        }
        idValues.add(idValue);
      }

      return Optional.of(new Document("_id", new Document("$in", idValues)));
    }
    catch (Exception e) {
      Logger.error(e);
      return Optional.empty();
    }
  }

  /**
   * Empty when the document has no _id field or its value cannot be read.
   */
  private Optional<Document> buildIdFilter(Collection2 doc)
  {
    try {
      if (doc.getIdField() == null) {
        return Optional.empty();
      }

      return Optional.of(new Document("_id", doc.idValue(new JsonFormatter())));
    }
    catch (Exception e) {
      Logger.error(e);
      return Optional.empty();
    }
  }

  @Override
  public void editValue()
  {
    // Feature, then read-only, then busy.
    if (!AppInfo.checkFeature(getShell(), EditionFeature.EDIT_VALUE_TYPE)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    DocumentNode tableOrTreeSelection = viewContainer.getSelectedNode();
    if (tableOrTreeSelection == null) {
      return;
    }

    // The status is shown only when the dialog led to a started update.
    if (editValueInDialog(getConnection(), databaseName, collectionName, this, tableOrTreeSelection, getQueryText(), getShell(), controller, valueFormatter)) {
      setStatusMessage("Editing value of '" + tableOrTreeSelection.getPath() + "'");
    }
  }

  @Override
  public void followReference()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.FOLLOW_REFERENCE)) {
      return;
    }

    DocumentNode node = viewContainer.getSelectedNode();
    if (node == null) {
      return;
    }

    // For an ObjectId, the target database and collection come from the stored lookup, are
    // confirmed in a dialog, and are saved for that field path so later follows reuse them.
    if (node.getType() == FieldType.OBJECT_ID) {
      // ask the user for the referenced collection
      RefTarget lookup = lookupHelper.loadTarget(getConnection(), databaseName, collectionName, node.getPath());
      String dbName = lookup.database();
      String tableName = lookup.collection();

      FollowReferenceDialog dlg = new FollowReferenceDialog(
        getShell(),
        getConnection(),
        valueFormatter.getFormatter().format(node.getValue()).text,
        dbName,
        tableName
      );

      int option = dlg.open();
      if (option != 0) { // cancel
        return;
      }

      String selectedDbName = dlg.getDatabase();
      String selectedTableName = dlg.getCollection();

      // An empty database or collection name stops without saving.
      if (selectedDbName.isEmpty() || selectedTableName.isEmpty()) {
        return;
      }

      // don't ask again
      lookupHelper.saveTarget(getConnection(), databaseName, collectionName, node.getPath(), selectedDbName, selectedTableName);
    }

    openReference(node);
  }

  protected void openReference(DocumentNode node)
  {
    String dbName;
    String tableName;
    Object documentId;

    // A DBREF carries its own id, database and collection; other values use the saved lookup, with
    // the value itself as the id.
    if (node.getType() == FieldType.DBREF) {
      Triple info = TabOpener.getInstance().getReferenceResolver().resolve(node);

      documentId = info.first;
      dbName = (String) info.second;
      tableName = (String) info.third;

      // dbName can be null for relative refs
      if (dbName == null || dbName.trim().isEmpty()) {
        // A DBREF without a database refers to the current one.
        dbName = this.databaseName;
      }
    }
    else {
      RefTarget lookup = lookupHelper.loadTarget(getConnection(), databaseName, collectionName, node.getPath());
      documentId = node.getValue();
      dbName = lookup.database();
      tableName = lookup.collection();
    }

    TabOpener.getInstance().openReferenceView(getConnection(), documentId, dbName, tableName);
  }

  /**
   * Query text of the current result; empty by default.
   */
  public String getQueryText()
  {
    return "";
  }

  protected String getQueryTextForDialog()
  {
    return getQueryText();
  }

  public int getHiddenLeadingFieldCount()
  {
    // 0 here; above 0 the remove dialog offers the leading-field option.
    return 0;
  }

  /**
   * The number of hidden leading fields, 0 by default.
   */
  protected int resolveLeadingOffset()
  {
    return getHiddenLeadingFieldCount();
  }

  public int getHiddenTrailingFieldCount()
  {
    return 0;
  }

  /**
   * The number of hidden trailing fields, 0 by default.
   */
  protected int resolveTrailingOffset()
  {
    return getHiddenTrailingFieldCount();
  }

  protected void showException(Exception exception)
  {
    Dialogs.showException(getShell(), "Error", exception);
  }

  @Override
  public void showUpdateDialog(boolean searchQuery)
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    // selection
    List<Collection2> selectedDocuments = viewContainer.getSelectedDocuments();
    // Example: two selected documents with ids 1 and 2 give "{ _id: { $in: [1,2] } }", one gives
    // "{ _id: 1 }", and none gives an empty string.
    String preSelectionQuery;

    if (selectedDocuments.size() > 1) {
      StringBuilder json = new StringBuilder();
      json.append("{ _id: { $in: [");
      for (int i = 0; i < selectedDocuments.size(); i++) {
        json.append(controller.toJson(selectedDocuments.get(i).getIdNode(), JsonWriteMode.FIELD_VALUE_ONLY));
        if (i < selectedDocuments.size() - 1) {
          json.append(',');
        }
      }
      json.append("] } }");
      preSelectionQuery = json.toString();
    }
    else if (selectedDocuments.size() == 1) {
      preSelectionQuery = "{ _id: " + controller.toJson(selectedDocuments.get(0).getIdNode(), JsonWriteMode.FIELD_VALUE_ONLY) + " }";
    }
    else {
      preSelectionQuery = "";
    }

    UpdateDocumentsDialog uuu = new UpdateDocumentsDialog(
      getShell(),
      this::validateJson,
      getConnection().isAtLeast(MongoServerVersion.of(4, 2, 0)),
      true
    );

    // Both the search query and the selection query are set; the mode follows the request or a
    // non-empty selection.
    uuu.setQuery(getQueryTextForDialog());
    uuu.setSelectionQuery(preSelectionQuery);

    if (searchQuery) {
      uuu.selectQuery(PredefinedQuery.SEARCH_QUERY);
    }
    else if (!preSelectionQuery.isEmpty()) {
      uuu.selectQuery(PredefinedQuery.SELECTION);
    }

    // if selection contains fields, show them, otherwise show selected field (if any)
    StringBuilder uuu2 = new StringBuilder();
    // Selected fields other than documents and _id become one $set with full path names. When none
    // qualify, the single selected node is used the same way; with no selection at all the text is
    // "{ $set: {} }".
    int fields = 0;
    List<DocumentNode> objectNodes = viewContainer.getSelectedItems();
    if (objectNodes.isEmpty())
      uuu.setUpdate("{ $set: {} }");
    else {
      uuu2.append("{ $set: {");
      boolean isFirstValidSelection = true;
      for (DocumentNode objectNode : objectNodes) {
        if (objectNode instanceof Collection2) {
          continue;
        }
        if (objectNode.isIdField()) {
          continue;
        }
        if (!isFirstValidSelection) {
          uuu2.append(",");
        }
        uuu2.append(controller.toJson(objectNode, JsonWriteMode.FIELD_WITH_FULL_PATHNAME));
        isFirstValidSelection = false;
        fields++;
      }
      uuu2.append(" } }");
    }
    if (fields == 0) {
      DocumentNode selectedNode = viewContainer.getSelectedNode();
      if (selectedNode != null && !(selectedNode instanceof Collection2) && !selectedNode.isIdField()) {
        uuu2 = new StringBuilder();
        uuu2.append("{ $set: { ");
        uuu2.append(controller.toJson(selectedNode, JsonWriteMode.FIELD_WITH_FULL_PATHNAME));
        uuu2.append(" } }");
      }
    }
    if (uuu2.length() > 0) {
      uuu.setUpdate(uuu2.toString());
    }

    if (uuu.open() != Window.OK) {
      return;
    }

    try {
      // Checked again after the dialog, since the text can be edited freely.
      validateJson(uuu.getUpdate(), true);
    }
    catch (JsonValidationException e) {
      String error = "Update JSON is not valid:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn();
      Dialogs.showInfo(getShell(), "JSON Validation", error);
      return;
    }

    // An update with no content is refused.
    if (JsonUtils.isEmpty(uuu.getUpdate())) {
      Dialogs.showInfo(getShell(), "Update Documents", "No update details were specified.");
      return;
    }

    RefreshAfterUpdateHandler jsonFormatterView = new RefreshAfterUpdateHandler(this);
    try {

      // An empty query updates every document, so it needs explicit confirmation.
      if (JsonUtils.isEmpty(uuu.getQuery())
        && !Dialogs.confirm(getShell(),
        "Update Documents",
        "You have specified an empty update query. This will update all documents in your collection!",
        "Update all documents"
      )) {
        return;
      }

      // Finishes, refreshes and shows the message with the error details.
      BiConsumer<String, Throwable> callback = (message, e) -> {

        if (isDisposed()) {
          return;
        }

        finishOperation();
        refresh();

        Dialogs.showErrorWithDetails(getShell(), "Update Documents", message, e);
      };

      controller.updateDocuments(
        getConnection(), databaseName, collectionName, uuu.getQuery(), uuu.getUpdate(), uuu.isUpsert(), uuu.isMulti(), uuu.isPipeline(),
        this,
        jsonFormatterView,
        callback
      );

    }
    catch (JsonValidationException e) {
      Dialogs.showInfo(getShell(), "Parse Error", "Invalid update JSON: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
      return;
    }
    // The status appears only after the controller accepted the call; operationPending stays
    // false.
    showStatus("Updating documents", true, false);

    operationPending = false;
  }

  @Override
  public void showDeleteDialog(boolean searchQuery)
  {
    if (blockIfReadOnly("document removal")) {
      return;
    }

    // The history prompt comes before the dialog.
    CollectionHistoryHelper.promptToEnableHistory(getShell(), getConnection(), getDatabaseName(), getCollectionName());

    // selection
    List<Collection2> selectedDocuments = viewContainer.getSelectedDocuments();
    String preSelectionQuery;

    if (selectedDocuments.size() > 1) {
      StringBuilder json = new StringBuilder();
      json.append("{ _id: { $in: [");
      for (int i = 0; i < selectedDocuments.size(); i++) {
        json.append(controller.toJson(selectedDocuments.get(i).getIdNode(), JsonWriteMode.FIELD_VALUE_ONLY));
        if (i < selectedDocuments.size() - 1) {
          json.append(',');
        }
      }
      json.append("] } }");
      preSelectionQuery = json.toString();
    }
    else if (selectedDocuments.size() == 1) {
      // With one document selected, the selected fields build an equality query; a selected
      // document contributes its _id node, and only the first _id is kept. Example: _id 5 and
      // field a = 1 give "{ _id: 5,a: 1 }" in the controller's field format.
      List<DocumentNode> objectNodes = viewContainer.getSelectedItems();
      if (objectNodes.isEmpty()) {
        preSelectionQuery = "";
      }
      else {

        // only one _id field is taken into the query
        int fields = 0;
        boolean hasIndicator = false;
        StringBuilder json = new StringBuilder();
        json.append("{ ");
        boolean isFirstValidSelection = true;
        for (DocumentNode objectNode : objectNodes) {

          if (objectNode instanceof Collection2) {
            objectNode = ((Collection2) objectNode).getIdNode();
          }
          if (objectNode == null) {
            continue;
          }
          if (objectNode.isIdField()) {
            if (hasIndicator) {
              continue;
            }
            hasIndicator = true;
          }

          if (!isFirstValidSelection) {
            json.append(",");
          }
          json.append(controller.toJson(objectNode, JsonWriteMode.FIELD_WITH_FULL_PATHNAME));
          isFirstValidSelection = false;
          fields++;
        }
        json.append(" }");
        // When no node qualified, the single selected node alone is used.
        if (fields == 0) {
          DocumentNode selectedNode = viewContainer.getSelectedNode();
          if (selectedNode != null && !(selectedNode instanceof Collection2)) {
            json = new StringBuilder();
            json.append("{ ");
            json.append(controller.toJson(selectedNode, JsonWriteMode.FIELD_WITH_FULL_PATHNAME));
            json.append(" }");
          }
        }
        preSelectionQuery = json.toString();
      }
    }
    else {
      preSelectionQuery = "";
    }

    boolean deleteHistoryPreference = getConnection().getCollectionHistoryOverride(databaseName, collectionName).orElse(true);
    DeleteDocumentsDialog ddd = new DeleteDocumentsDialog(getShell(), this::validateJson, getConnection().getSettings().getHistorySetting(), deleteHistoryPreference);
    ddd.setSearchQuery(getQueryTextForDialog());
    ddd.setSelectionQuery(preSelectionQuery);

    if (searchQuery) {
      ddd.setQueryMode(QueryMode.SEARCH_QUERY);
    }
    else if (!preSelectionQuery.isEmpty()) {
      ddd.setQueryMode(QueryMode.SELECTION);
    }

    if (ddd.open() != Window.OK) {
      return;
    }

    // Both handlers finish, refresh and report on the UI thread.
    Consumer<String> successHandler = text -> WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      finishOperation();
      refresh();

      Dialogs.showInfo(getShell(), "Delete Documents", text);
    });

    BiConsumer<String, Throwable> failureHandler = (text, throwable) -> WidgetUtils.runOnUiThread(() -> {
      if (isDisposed()) {
        return;
      }

      finishOperation();
      refresh();

      Dialogs.showErrorWithDetails(getShell(), "Delete Documents", text, throwable);
    });

    // confirmation if no condition was specified
    if (JsonUtils.isEmpty(ddd.getQuery())
      && !Dialogs.confirm(getShell(),
      "Delete Documents",
      "You have specified an empty remove query. This will delete all documents in your collection!",
      "Delete all documents"
    )) {
      // Declining the empty-query warning stops here, since an empty filter deletes every
      // document.
      return;
    }

    Document deleteQuery = null;
    try {
      // The query is parsed into a BSON Document; a parse error stops before anything runs.
      deleteQuery = DocumentCodec.toDocument(new JsonParser2().parseDocument(ddd.getQuery(), false));
    }
    catch (JsonValidationException e) {
      Dialogs.showInfo(getShell(), "Parse Error", "Invalid remove JSON: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
      return;
    }
    showStatus("Deleting documents", true, false);

    // With history, the history service deletes and reports the count; without, the controller
    // deletes directly.
    if (ddd.shouldAddToHistory()) {

      controller
        .getHistoryService()
        .start(deleteQuery, getConnection(), getDatabaseName(), collectionName)
        .thenAccept(history -> {
          if (!history.hasError()) {
            successHandler.accept(history.getValue() + " document(s) deleted.");
          }
          else {
            failureHandler.accept("Operation failed. " + history.getValue() + " document(s) deleted", history.getError());
          }
        })
        .exceptionally(exception -> {
          // A history failure finishes without refreshing.
          finishOperation();
          WidgetUtils.runOnUiThread(() -> Dialogs.showError(getShell(), "Operation error", exception));
          return null;
        });
    }
    else {

      // attempt to delete matching docs
      operationPending = false;
      controller
        .deleteDocuments(getConnection(), databaseName, collectionName, deleteQuery)
        .thenAccept(result -> successHandler.accept(result.getDeletedCount() + " document(s) deleted."))
        .exceptionally(exception -> {
          failureHandler.accept("Failed to delete (all) documents: 0 documents deleted", exception);
          return null;
        });
    }
  }

  @Override
  public void find(boolean forward)
  {
    // Each view's search needs its own edition feature.
    if (isTableViewActive() && !AppInfo.checkFeature(getShell(), EditionFeature.TABLE_VIEW_SEARCH)) {
      return;
    }

    if (isTreeViewActive() && !AppInfo.checkFeature(getShell(), EditionFeature.TREE_VIEW_SEARCH)) {
      return;
    }

    FindTarget findTarget = viewContainer.getActivePanel();
    if (findTarget != null) {
      // Opens the find bar of the active view; with forward set (the Find Value item) an open bar
      // closes.
      findTarget.setFindBarOpen(!forward || !findTarget.isFindBarOpen(), false);
    }
  }

  @Override
  public void renameSelectedField()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.RENAME_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    DocumentNode tableOrTreeSelection = viewContainer.getSelectedNode();
    if (tableOrTreeSelection == null) {
      return;
    }

    if (renameFieldInDialog(getConnection(), databaseName, collectionName, this, tableOrTreeSelection, getQueryText(), getShell(), controller, valueFormatter)) {
      setStatusMessage("Renaming field '" + tableOrTreeSelection.getPath() + "'");
    }
  }

  public static boolean renameFieldInDialog(Connection2 conn, String databaseName, String collectionName, DocsView consoleHandler, DocumentNode fieldNode, String query, Shell shell, MongoDocsViewController controller, ValueFormat context)
  {
    // The controller's read-only check guards these static helpers when they are called from
    // elsewhere.
    if (controller.isReadOnly()) {
      Dialogs.showError(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
      return false;
    }

    String title = "Rename Field";
    DocumentNode parent = fieldNode.getParent();
    if (parent != null && parent instanceof Database) {

      // The parent's _id is needed to address the document.
      if (parent.getIdField() == null) {
        Dialogs.showError(shell, title, "_id field is currently excluded.");
        return false;
      }

      boolean hasIndicator = fieldNode.getPositionalIndicator() != null;

      RenameFieldDialog rfd = new RenameFieldDialog(shell, context);
      // Options that change other documents are off for a positional element; the current-query
      // option also needs a non-empty query.
      boolean enableCurrentDocChangeOption = (hasIndicator == false) && !Strings.isNullOrEmpty(query);
      boolean enableCurrentDocMultiChangeOption = hasIndicator == false;
      int option = rfd.openForField((Database) parent, fieldNode.getName(), fieldNode.getValue(), fieldNode.getType(), enableCurrentDocChangeOption, enableCurrentDocMultiChangeOption);
      if (option != 0) { // cancelled
        return false;
      }

      String newFieldName = rfd.getFieldName();
      DocumentScope scope = rfd.getScope();
      String warning = null;
      // Within one document, a sibling with the new name triggers an overwrite warning; any other
      // scope always warns.
      if (scope == DocumentScope.CURRENT_DOCUMENT) {
        Collection<DocumentNode> nodes = fieldNode.getSiblings();
        for (DocumentNode node : nodes) {
          if (node.getName().equals(newFieldName)) {
            warning = String.format("Warning: A field with name '%s' already exists. Do you want to overwrite it with the content of field '%s'?", newFieldName, fieldNode.getName());
          }
        }
      }
      else {
        warning = String.format("Warning: You are overwriting multiple documents. If a field with name '%s' already exists in any of the documents, it will be automatically overwritten with the content of field '%s'.", newFieldName, fieldNode.getName());
      }

      if (warning != null) {
        // Declining the warning cancels the rename.
        if (!Dialogs.showWarningPrompt(shell, "Warning", warning, IDialogConstants.OK_LABEL)) {
          return false;
        }
      }

      if (warning != null) {
        // After any warning the user is told to refresh.
        Dialogs.showInfo(shell, "Refresh View", "Please refresh the view to see the change.");
      }

      return controller.renameFieldScoped(conn, databaseName, collectionName, consoleHandler, fieldNode, query, newFieldName, scope);
    }

    Dialogs.showError(shell, title, "Field has no Object parent");
    return false;
  }

  public static String addFieldInDialog(Connection2 conn, String databaseName, String collectionName, DocsView consoleHandler, Database database, String query, Shell shell, MongoDocsViewController controller, ValueFormat context)
  {
    AddFieldDialog aft = new AddFieldDialog(shell, context);
    // Returns null on cancel, otherwise whatever the controller returns for the scoped add.
    boolean hasNoIndicator = database.getPositionalIndicator() == null;
    if (aft.open(database, hasNoIndicator && !Strings.isNullOrEmpty(query), hasNoIndicator) != 0) {
      return null;
    }
    return controller.addFieldScoped(conn, databaseName, collectionName, consoleHandler, database, query, aft.getFieldType(), aft.getFieldName(), aft.getValue(), aft.getScope());
  }

  @Override
  public void addFieldAction()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.ADD_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    DocumentNode node = viewContainer.getSelectedNode();
    if (node == null) {
      return;
    }

    // A leaf selection is replaced by its parent, so the field goes into the containing object or
    // array.
    if (!(node instanceof Database) && !(node instanceof ArrayField)) {
      node = node.getParent();
    }

    if (node instanceof Database) {
      String newField = addFieldInDialog(getConnection(), databaseName, collectionName, this, (Database) node, getQueryText(), getShell(), controller, valueFormatter);
      if (newField != null) {
        setStatusMessage("Adding field '" + newField + "'");
      }
    }
    else if (node instanceof ArrayField) {
      if (addElementInDialog(getConnection(), databaseName, collectionName, this, (ArrayField) node, getShell(), controller, valueFormatter)) {
        setStatusMessage("Adding element to '" + node.getPath() + "'");
      }
    }
  }

  @Override
  public void addElementAction()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.ADD_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    TableDocsView tableViewer = viewContainer.getTableView();
    // Only a selected array in the table gets a new element; otherwise nothing happens.
    if (tableViewer.getSelectedArray() != null) {
      ArrayField array = tableViewer.getSelectedArray();
      if (array == null) {
        return;
      }

      if (addElementInDialog(getConnection(), databaseName, collectionName, this, array, getShell(), controller, valueFormatter)) {
        setStatusMessage("Adding element to '" + array.getPath() + "'");
      }
    }
  }

  public static boolean addElementInDialog(Connection2 conn, String databaseName, String collectionName, DocsView consoleHandler, ArrayField array, Shell shell, MongoDocsViewController controller, ValueFormat context)
  {
    if (controller.isReadOnly()) {
      Dialogs.showError(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
      return false;
    }

    String title = "Failed to add element";
    if (array.getIdField() == null) {
      consoleHandler.showErrorDialog(title, new Exception("_id field is currently excluded."));
      return false;
    }

    List<DocumentNode> elements = array.getElements();

    // The dialog suggests the last element's type, or string for an empty array.
    FieldType preferredType = FieldType.STRING;
    if (elements.isEmpty() == false) {
      DocumentNode node = elements.get(elements.size() - 1);
      preferredType = node.getType();
    }

    AddElementDialog aeu = new AddElementDialog(shell, context, preferredType);
    if (aeu.open(array.getPath()) != 0) {
      return false;
    }

    return controller.addElement(conn, databaseName, collectionName, consoleHandler, array, aeu.getFieldType(), aeu.getValue());
  }

  /**
   * The "Remove Field..." action: removes the selected field.
   */
  public void removeFieldAction()
  {
    removeSelectedField();
  }

  @Override
  public void removeSelectedField()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.REMOVE_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    DocumentNode node = viewContainer.getSelectedNode();
    if (node == null) {
      return;
    }

    // A whole document routes to deleteDocument.
    if (node instanceof Collection2) {
      deleteDocument();
    }
    else if (node.isArrayElement()) {

      DocumentNode parent = node.getParent();
      if (parent instanceof ArrayField) {
        boolean success;
        ArrayField array = (ArrayField) parent;
        // The first or last element is removed by position with its own confirmation; any other
        // element is removed by its name.
        if (array.getFirstElement() == node || array.getLastElement() == node) {
          if (!confirmRemoveElementPosition(getShell(), array.getLastElement() == node)) {
            return;
          }
          success = controller.removeFirstOrLastElement(getConnection(), databaseName, collectionName, this, array, array.getLastElement() == node);
        }
        else {
          if (!confirmRemoveElement(getShell(), node.getName())) {
            return;
          }
          success = controller.removeElement(getConnection(), databaseName, collectionName, this, array, node.getName());
        }
        if (success) {
          setStatusMessage("Removing element " + node.getName() + " from '" + array.getPath() + "'");
        }
      }
    }
    else {
      // Plain fields go through the options dialog, which offers hidden leading or trailing fields
      // when their counts are above 0.
      if (removeFieldWithOptions(getConnection(), databaseName, collectionName, this, node, getShell(), controller, getQueryTextForDialog(), resolveLeadingOffset(), resolveTrailingOffset())) {
        setStatusMessage("Removing field '" + node.getPath() + "'");
      }
    }
  }

  public Composite getPagingComposite()
  {
    return pagingComposite;
  }

  public static boolean removeFieldQuick(Connection2 conn, String databaseName, String collectionName, DocsView consoleHandler, DocumentNode fieldNode, Shell shell, MongoDocsViewController controller)
  {
    // No query and no hidden fields.
    return removeFieldWithOptions(conn, databaseName, collectionName, consoleHandler, fieldNode, shell, controller, "", 0, 0);
  }

  public static boolean removeFieldWithOptions(
    Connection2 conn,
    String databaseName,
    String collectionName,
    DocsView consoleHandler,
    DocumentNode fieldNode,
    Shell shell,
    MongoDocsViewController controller,
    String query,
    int resolveLeadingOffset,
    int resolveTrailingOffset
  )
  {
    if (controller.isReadOnly()) {
      Dialogs.showError(shell, "Read-Only Lock", "This action is not allowed, Read-only lock has been enabled.");
      return false;
    }

    String title = "Remove Field";
    DocumentNode parent = fieldNode.getParent();
    if (parent != null && parent instanceof Database) {

      // Checked on the field node itself.
      if (fieldNode.getIdField() == null) {
        consoleHandler.showErrorDialog(title, new Exception("_id field is currently excluded."));
        return false;
      }

      RemoveFieldDialog result = new RemoveFieldDialogBuilder(shell, fieldNode.getName())
        .query(query)
        .withLeadingFields(resolveLeadingOffset > 0)
        .withTrailingFields(resolveTrailingOffset > 0)
        .build();

      if (result.open() != Window.OK) { // cancelled
        return false;
      }

      String newQuery;
      int option = result.getScopeIndex();
      boolean includeTrailing = result.includeTrailing();
      boolean includeLeading = result.includeLeading();

      // Scope index 0 passes a null query, 1 passes {}, which matches every document, and 2 passes
      // the view's query; any other index is logged and refused.
      switch (option) {
        case 0:
          newQuery = null;
          break;
        case 1:
          newQuery = "{}";
          break;
        case 2:
          newQuery = query;
          break;
        default:
          Logger.warn("Invalid selection index: " + option);
          return false;
      }

      // Hidden counts go through only when their box was checked; trailing is passed before
      // leading.
      return controller.removeField(conn, databaseName, collectionName, consoleHandler, fieldNode, newQuery, includeTrailing ? resolveTrailingOffset : 0, includeLeading ? resolveLeadingOffset : 0);
    }
    else {
      consoleHandler.showErrorDialog(title, new Exception("Removed field has no object parent"));
      return false;
    }
  }

  /**
   * True only for the first button.
   */
  public static boolean confirmRemoveElement(Shell shell, String positionName)
  {
    return Dialogs.ask(
      shell, "Remove element",
      "Remove element " + positionName + "?",
      4,
      new String[]{"&Remove Element", "&Cancel"},
      0
    ) == 0;
  }

  public static boolean confirmRemoveElementPosition(Shell shell, boolean lastElement)
  {
    return Dialogs.ask(
      shell, "Remove element",
      "Remove " + (lastElement ? "last" : "first") + " element?",
      3,
      new String[]{"&Remove Element", "&Cancel"},
      0
    ) == 0;
  }

  @Override
  public void removeSelectedItems()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.REMOVE_FIELD)) {
      return;
    }

    // Works on all selected items.
    deleteSelection(false);
  }

  public final void deleteSelectedFields()
  {
    // Works on the selected documents and skips the feature check.
    deleteSelection(true);
  }

  private void deleteSelection(boolean fromDocumentSelection)
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    List<DocumentNode> selections;
    if (fromDocumentSelection) {
      selections = viewContainer.getSelectedDocuments();
    }
    else {
      selections = viewContainer.getSelectedItems();
    }

    if (selections == null || selections.size() < 1) {
      return;
    }

    // verify nodes and process selections
    LinkedHashSet<Collection2> docs2Delete = new LinkedHashSet<>();
    LinkedHashMap<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>> nodes2Delete = new LinkedHashMap<>();
    SelectionCounts counts = new SelectionCounts();

    // The controller splits the selection into whole documents and per-document fields and array
    // elements, and fills the counts.
    controller.collectDeletions(selections, docs2Delete, nodes2Delete, counts);

    boolean onlyDocuments = counts.fields == 0;

    // Example: 2 documents and 3 fields from 1 document give "You are about to delete", "2 full
    // document(s)" and "3 field(s) or element(s) from 1 document(s)" on three lines.
    String message = "You are about to delete\n";
    if (counts.count > 0) {
      message += counts.count + " full document(s)\n";
    }
    if (counts.fields > 0) {
      message += counts.fields + " field(s) or element(s) from " + counts.groups + " document(s)\n";
    }

    if (onlyDocuments) {
      CollectionHistoryHelper.promptToEnableHistory(getShell(), getConnection(), getDatabaseName(), getCollectionName());
    }

    boolean deleteHistoryPreference = getConnection().getCollectionHistoryOverride(databaseName, collectionName).orElse(true);
    // The history option is offered only when nothing but whole documents is deleted.
    Optional connectionGuid = onlyDocuments ? Optional.of(getConnection().getSettings().getHistorySetting()) : Optional.empty();
    DeleteHistoryDialog dlg = new DeleteHistoryDialog(
      getShell(),
      onlyDocuments ? "Delete Selected Documents" : "Delete Selected Items",
      message,
      new String[]{onlyDocuments ? "&Delete Documents" : "&Delete Items", "&Cancel"},
      connectionGuid,
      deleteHistoryPreference
    );

    if (dlg.open() != 0) {
      return;
    }

    // History deletion is used only for pure document deletions; all others go to deleteNodes.
    if (onlyDocuments && dlg.isAddToHistory()) {

      // On success each document leaves the added list, or the cache and result count, then the
      // page, which is renumbered once at the end.
      Runnable successHandler = () -> WidgetUtils.runOnUiThread(() -> {

        DocumentList page = viewContainer.getDocument();
        for (Collection2 doc : docs2Delete) {
          if (doc.added) {

            // document was added manually
            addedDocuments.remove(doc);

          }
          else {
            // remove the document from the current result set
            documentList.remove(doc);

            if (queryResult != null) {
              queryResult.decrementCount();
            }
          }

          // remove the document from the current page
          if (page != null) {
            page.remove(doc);
          }
        }

        numberDocuments(page);
        refreshPage(null);

        finishOperation();
      });

      Consumer<Throwable> failureHandler = throwable -> WidgetUtils.runOnUiThread(() -> {
        finishOperation();
        showErrorDialog("Failed to delete selected items", throwable);
        refresh();
      });

      // The ids are collected into one $in filter; if any id is missing, nothing is deleted and
      // only a log entry is written.
      Optional<Document> optionalFilter = buildIdsFilter(docs2Delete);
      if (optionalFilter.isPresent()) {
        setStatusMessage("Removing selected items");
        Document filter = optionalFilter.get();
        controller
          .getHistoryService()
          .start(filter, getConnection(), getDatabaseName(), getCollectionName())
          .thenAccept(history -> {
            if (!history.hasError()) {
              successHandler.run();
            }
            else {
              failureHandler.accept(history.getError());
            }
          })
          .exceptionally(exception -> {
            failureHandler.accept(exception);
            return null;
          });
      }
      else {
        Logger.error("Given documents don't have an id, skipping for deletion. \n" + docs2Delete);
      }
    }
    else if (controller.deleteNodes(getConnection(), databaseName, collectionName, docs2Delete, nodes2Delete,
      (TriConsumer<Throwable, Collection<Collection2>, Map<Collection2, Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>>>>) (exception, deletedDocs, removedFields) -> {

        // The callback may arrive after the display closed, so it stops early then.
        Display display = getDisplay();
        if (display == null || display.isDisposed()) {
          return;
        }

        display.asyncExec(() -> {

          if (isDisposed()) {
            return;
          }

          // Finishes first; on error the query reruns instead of patching the view.
          finishOperation();

          if (exception != null) {
            showErrorDialog("Failed to delete selected items", exception);
            refresh();
            return;
          }

          // remove the document from the current page
          DocumentList page = viewContainer.getDocument();
          for (Collection2 doc : deletedDocs) {
            if (doc.added) {

              // document was added manually
              addedDocuments.remove(doc);

            }
            else {

              // remove the document from the current result set
              documentList.remove(doc);

              if (queryResult != null) {
                queryResult.decrementCount();
              }
            }

            if (page != null) {
              page.remove(doc);
            }
          }

          numberDocuments(page);
          refreshPage(null);

          // Removed fields are taken out of their parent objects in the documents already loaded.
          for (Collection2 doc : removedFields.keySet()) {
            Pair<List<DocumentNode>, Map<ArrayField, List<Integer>>> nodes = removedFields.get(doc);
            // first, remove what can be deleted directly
            List<DocumentNode> regular = nodes.getFirst();
            for (DocumentNode field : regular) {
              DocumentNode container = field.getParent();
              if (container instanceof Database) {
                ((Database) container).removeChild(field);
                onNodeUpdated(container, NodeUpdate.FIELD_REMOVED);
              }
            }

            // delete array elements from last to first
            Map<ArrayField, List<Integer>> arrays = nodes.getSecond();

            // Elements are removed from the last listed index to the first so earlier removals do
            // not shift later ones. Example: indexes [1, 3] remove 3 and then 1, after which the
            // array is reindexed.
            for (ArrayField array : arrays.keySet()) {
              List<Integer> indicators = arrays.get(array);
              for (int i = indicators.size() - 1; i >= 0; i--) {
                Integer indicator = indicators.get(i);
                array.removeElement(indicator);
              }
              array.reindex();
              onNodeUpdated(array, NodeUpdate.ELEMENT_REMOVED);
            }
          }
        });
      })) {

      setStatusMessage("Removing selected items");
    }
  }

  @Override
  public void editTableCellValue()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.EDIT_VALUE_TYPE)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    TableDocsView tableViewer = viewContainer.getTableView();

    DocumentNode selectedField = tableViewer.getSelectedNode();
    DocumentNode selectedDocumentNode = tableViewer.getSelectedDocumentNode();

    if (!tableViewer.getSelectedCell().isPresent()) {
      return;
    }

    TableViewModel model = tableViewer.getSelectedCell().get();

    // Only a cell whose document lacks the field is handled, adding the field under the column's
    // path.
    if (selectedField == null && selectedDocumentNode != null) {

      FieldType originalType = model.getValueType();
      StringBuilder path = new StringBuilder();

      String fieldName = "";
      List<DocumentNode> pathNodes = new ArrayList<>();
      // Example: column path a.b.c gives path "a.b.c", fieldName "c" and parent nodes a and b.
      for (PathElement element : model.getColumnPath().getElements()) {
        fieldName = element.getName();
        path.append(fieldName);
        path.append('.');
        pathNodes.add(new DocumentNode(element.getName(), element.getType().orElse(null)));
      }
      // Drops the trailing dot; the last node is removed because it is the field itself.
      path.setLength(path.length() - 1);
      if (!pathNodes.isEmpty()) {
        pathNodes.remove(pathNodes.size() - 1);
      }

      EditValueDialog dialog = new EditValueDialog(getShell(), valueFormatter);

      boolean hasNoIndicator = selectedDocumentNode.getPositionalIndicator() == null;
      int option = dialog.open(selectedDocumentNode, path.toString(), valueFormatter.toTemplateValue(originalType), originalType, hasNoIndicator && getQueryText() != null, hasNoIndicator);
      if (option != 0) { // cancelled
        return;
      }

      // Goes through addFieldValue, so the read-only and busy checks there run again.
      addFieldValue(selectedDocumentNode, pathNodes, 0, fieldName, dialog.getFieldType(), dialog.getValue(), dialog.getScope());
    }
  }

  @Override
  public void addTableColumn()
  {
    if (!AppInfo.checkFeature(getShell(), EditionFeature.ADD_FIELD)) {
      return;
    }

    if (blockIfReadOnly("document modification")) {
      return;
    }

    if (busy) {
      Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    AddTableColumnDialog fieldDlg = new AddTableColumnDialog(getShell());
    int option = fieldDlg.open();
    // Focus goes back to the shell before the result is used.
    WidgetUtils.restoreFocus(getShell());
    if (option != 0) { // cancelled
      return;
    }

    String fieldName = fieldDlg.getFieldName();
    FieldType defaultFieldType = fieldDlg.getFieldType();

    // Dotted names are refused since a dot would be read as a path.
    if (fieldName.indexOf('.') >= 0) {
      Dialogs.showError(getShell(), "Add Table Column", "Field names cannot contain a '.'");
      return;
    }

    // add as column, but don't update data view
    if (fieldName != null && fieldName.isEmpty() == false) {
      // Only the view gets the column; nothing is written to the database.
      viewContainer.getTableView().addColumn(fieldName, defaultFieldType);
    }
  }

  @Override
  public void onViewActivated()
  {
  }

  public Pair<JsonEditorWindow, Integer> getActiveQueryPair()
  {
    JsonEditorWindow activeEditor = null;
    int activeCount = 0;
    // Gives the last active editor found and how many were active.
    for (JsonEditorWindow editor : editorWindows) {
      if (editor.isActive()) {
        activeCount += 1;
        activeEditor = editor;
      }
    }
    return new Pair<>(activeEditor, activeCount);
  }

  @Override
  public void viewDocument()
  {
    DocumentNode selectedField = viewContainer.getSelectedElement();
    if (selectedField == null || selectedField.getDocument() == null) {
      return;
    }

    Collection2 document = selectedField.getDocument();

    if (document == null) {
      return;
    }

    JsonViewerWindow viewer = new JsonViewerWindow(getShell(),
      (Function<ExportFormat, String>) format -> new JsonFormatter().withFormat(format).write(document, JsonWriteMode.NONE).text);
    viewer.setTitle("Document JSON Viewer");
    viewer.setDocument(document);
    viewer.open();
  }

  /**
   * Edit current document using the JSON editor dialog
   */
  @Override
  public void editDocument()
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    // Opens at position 0, 0.
    editDocumentAt(0, 0);
  }

  /**
   * Edit current document, show editor window at the given position
   */
  @Override
  public void editDocumentAt(int x, int y)
  {
    if (blockIfReadOnly("document modification")) {
      return;
    }

    DocumentNode selectedField = viewContainer.getSelectedElement();
    if (selectedField == null || selectedField.getDocument() == null) {
      return;
    }

    final Collection2 document = selectedField.getDocument();

    if (document == null) {
      return;
    }

    // The shown document may hold only some fields, so the whole one is fetched by _id before
    // editing.
    Object idValue = document.getId(valueFormatter);

    final DocumentNode idField = document.getChild(document.getIdFieldName());
    if (idField == null) {
      Dialogs.showError(getShell(), "Document JSON Editor", "No document _id available.");
      return;
    }

    // need to fetch the document first since we only got a subset
    // of the fields so far
    setStatusMessage("Retrieving document...");
    // Set after setStatusMessage, which clears them.
    operationPending = true;
    refreshPending = true;
    
    DocsViewEvent requestId = controller.fetchDocument(getConnection(), databaseName, collectionName, idValue, this, (BiConsumer<Collection2, Throwable>) (d, ee) -> {

      // Finishes before the editor opens; a null document shows an error, or only logs when the
      // shell is gone.
      finishOperation();

      if (d == null) {
        Shell shell = getShell();

        if (WidgetUtils.isDisposed(shell)) {
          Logger.error("Couldn't retrieve document to edit");
          return;
        }

        Dialogs.showErrorWithDetails(shell, "Document JSON Editor", "Couldn't retrieve document to edit", ee);

        return;
      }

      openDocumentEditor(d, document, x, y);
    });

    // Set after the fetch call; the fetch is not kept as the last query.
    preserveView = false;
    setCurrentRequest(requestId);
  }

  private void openDocumentEditor(Collection2 fetchedDocument, Collection2 document, int x, int y)
  {
    // The editor asks the view whether it is busy, and removes itself from editorWindows when
    // closed.
    documentEditor = new DocumentEditorWindow(
      getShell(),
      getConnection(),
      getDatabaseName(),
      getCollectionName(),
      (Consumer<String>) value -> {
        boolean isDocumentUpdated = false;
        Document updateDoc = new Document();
        // A ParsedQuery's projection is passed with the update; otherwise an empty Document is.
        if (queryResult.getQuery() instanceof ParsedQuery) {
          updateDoc = ((ParsedQuery) queryResult.getQuery()).getProjection();
        }
        try {

          // Single-slot array that the controller and the callback can both fill with the updated
          // document.
          Collection2[] updatedDocument = new Collection2[1];
          UpdateCallback uc = new UpdateCallback(this, value, document, updatedDocument);
          isDocumentUpdated = controller.updateDocument(getConnection(), databaseName, collectionName, this, document, value, updateDoc, uc, updatedDocument);

        }
        catch (JsonValidationException update) {
          Dialogs.showInfo(getShell(),
            "JSON Parse Error",
            update.getMessage() + " at line " + update.getLine() + ", col " + update.getColumn()
          );
        }

        if (isDocumentUpdated) {
          setStatusMessage("Update document...");
        }
      },
      () -> busy,
      editorWindows::remove, // callback for when the dialog is closed
      x, y,
      true
    );

    // Tracked so disposal closes it.
    editorWindows.add(documentEditor);

    documentEditor.setTitle("Document JSON Editor");
    documentEditor.setActionLabel("Update");
    documentEditor.setJson(controller.toJson(fetchedDocument, JsonWriteMode.NONE));
    documentEditor.open();
    documentEditor.focusEditor();
  }

  private JsonEditorWindow documentEditor;

  final void showInEditor(String jsonDocument)
  {
    // Does nothing until an editor has been opened.
    if (documentEditor != null) {
      documentEditor.replaceJson(jsonDocument);
      documentEditor.open();
    }
  }

  public static boolean editValueInDialog(Connection2 conn, String databaseName, String collectionName, DocsView consoleHandler, DocumentNode valueNode, String query, Shell shell, MongoDocsViewController controller, ValueFormat context)
  {
    String title = "Edit Value";
    if (valueNode == null) {
      Dialogs.showError(shell, title, "No field found to edit");
      Logger.error("No field found to edit");
      return false;
    }

    DocumentNode parent = valueNode.getParent();
    if (parent == null) {
      Dialogs.showError(shell, title, "Field has no parent");
      Logger.error("edit value: field has no parent");
      return false;
    }

    // A top-level _id cannot be edited.
    if (valueNode.isTopLevel()) {
      if (valueNode.getName().equals("_id")) {
        Dialogs.showError(shell, title, "_id field cannot be changed");
        return false;
      }
    }

    EditValueDialog dialog = new EditValueDialog(shell, context);
    boolean hasNoIndicator = valueNode.getPositionalIndicator() == null;
    Object currentValue = valueNode.getValue();
    // Arrays and objects are converted to plain values for the dialog.
    if (valueNode.getType() == FieldType.ARRAY) {
      currentValue = DocumentCodec.toList((ArrayField) valueNode);
    }
    else if (valueNode.getType() == FieldType.OBJECT) {
      currentValue = DocumentCodec.toDocument((Database) valueNode);
    }
    int option = dialog.open(parent, valueNode.getName(), currentValue, valueNode.getType(), hasNoIndicator && !Strings.isNullOrEmpty(query), hasNoIndicator);
    if (option != 0) { // cancelled
      return false;
    }

    // Checked after the dialog, so a document without _id still shows the dialog first.
    if (parent.getIdField() == null) {
      consoleHandler.showErrorDialog(title, new Exception("_id field is currently excluded."));
      Logger.error("edit value: document has no ID");
      return false;
    }

    return controller.setValueScoped(conn, databaseName, collectionName, consoleHandler, valueNode, query, dialog.getValue(), dialog.getScope(), dialog.isTypeChanged().booleanValue());
  }

  private void showFileSaveTask()
  {
    DocumentNode valueNode = viewContainer.getSelectedNode();

    if (valueNode == null) {
      return;
    }

    // Only binary fields can be saved.
    if (valueNode.getType() != FieldType.BINARY) {
      return;
    }

    final Shell shell = getShell();

    String filename = new FileSaveDialog(shell, "Select target")
      .setFilter(FileFilters.ALL_FILES)
      .setFileName(valueNode.getName())
      .open();
    if (filename == null) {
      return;
    }

    final File targetFile = new File(filename);

    // Errors and success are both reported asynchronously on the shell's display.
    Consumer<Exception> callback = error -> showFileError(shell, "Export File", "Error writing to file", error);
    controller.exportBinary(valueNode, targetFile, callback, () -> {
      if (WidgetUtils.isDisposed(shell)) {
        return;
      }
      shell.getDisplay().asyncExec(() -> {
        if (WidgetUtils.isDisposed(shell)) return;
        Dialogs.showInfo(shell, "Export File", " Binary field contents exported to " + targetFile.getAbsolutePath());
      });
    });
  }

  private static void showFileError(Shell shell, String title, String message, Throwable error)
  {
    // A closed shell gets no dialog.
    if (shell.isDisposed()) return;
    shell.getDisplay().asyncExec(new ErrorDialogRunnable(shell, title, message, error));
  }

  /**
   * Controller : mark document update as pending/no longer pending
   */
  public void setOperationPending(boolean pending)
  {
    // Disposal cancels the current request only while this is set.
    this.operationPending = pending;
  }

  /**
   * Controller : mark refresh pending/no longer pending
   */
  public void setRefreshPending(boolean pending)
  {
    this.refreshPending = pending;
  }

  private void importBinaryFromFile()
  {
    DocumentNode valueNode = viewContainer.getSelectedNode();

    if (valueNode == null) {
      return;
    }

    if (valueNode.getType() != FieldType.BINARY) {
      return;
    }

    String title = "Load from File";

    DocumentNode parentNode = valueNode.getParent();
    if (parentNode == null) {
      Dialogs.showError(getShell(), title, "Field has no parent");
      Logger.error("edit value: field has no parent");
      return;
    }

    // special case: top-level _id field
    if (valueNode.isTopLevel()) {
      // A top-level _id cannot be replaced.
      if (valueNode.getName().equals("_id")) {
        Dialogs.showError(getShell(), title, "_id field cannot be changed");
        return;
      }
    }

    if (parentNode.getIdField() == null) {
      showErrorDialog(title, new Exception("_id field is currently excluded."));
      Logger.error("edit value: document has no ID");
      return;
    }

    // select file to import
    final Shell shell = getShell();
    File file = new FileOpenDialog(shell, "Select file to import").setFilter(FileFilters.ALL_FILES).openFile();
    if (file == null) {
      return;
    }

    // confirmation if file is too big (probably a mistake)
    try {
      long size = Files.size(file.toPath());
      // Files over 100000 bytes need confirmation. Example: a 250000-byte file asks first, a
      // 90000-byte one loads at once.
      if (size > 100000) {
        boolean confirm = Dialogs.confirm(getShell(), "Import File", String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?", size));
        if (!confirm) {
          return;
        }
      }
    }
    catch (IOException ex) {
      Dialogs.showErrorWithDetails(getShell(), "Execution Error", "Could not compute size of file. Please try again.", ex);
      Logger.error(ex, "Could not compute size of file.");
      return;
    }

    Consumer<Exception> callback = error -> showFileError(shell, "Export File", "Error reading from file", error);

    controller.importBinary(getConnection(), databaseName, collectionName, this, valueNode, file, callback);
  }

  // ###########################################################################
  // Color change events
  // ###########################################################################

  @Override
  public void setBackground(Color color)
  {
    // Propagates to the paging widgets and to the active tree or table view only.
    super.setBackground(color);
    // paging toolbar
    if (!WidgetUtils.isDisposed(pagingComposite)) {
      pagingComposite.setBackground(color);
    }
    if (!WidgetUtils.isDisposed(pagingToolBar)) {
      pagingToolBar.setBackground(color);
      for (ToolItem item : pagingItems) {
        if (!WidgetUtils.isDisposed(item)) {
          Control control = item.getControl();
          if (!WidgetUtils.isDisposed(control)) {
            control.setBackground(color);
          }
        }
      }
    }

    if (!WidgetUtils.isDisposed(pagingLabelLeft)) {
      pagingLabelLeft.setBackground(color);
    }

    if (!WidgetUtils.isDisposed(pagingLabelRight)) {
      pagingLabelRight.setBackground(color);
    }

    if (!WidgetUtils.isDisposed(pageInfoLabel)) {
      pageInfoLabel.setBackground(color);
    }

    if (!WidgetUtils.isDisposed(viewSwitchComposite)) {
      viewSwitchComposite.setBackground(color);
    }

    if (!WidgetUtils.isDisposed(customComposite)) {
      customComposite.setBackground(color);
    }

    if (!WidgetUtils.isDisposed(customizeToolBar)) {
      customizeToolBar.setBackground(color);
    }

    if (viewContainer != null) {
      if (isTableViewActive()) {
        WidgetUtils.setBackgroundDeep(viewContainer.getTableView().control, color);
      }
      else if (isTreeViewActive()) {
        WidgetUtils.setBackgroundDeep(viewContainer.getTreeView().control, color);
      }
    }
  }

  @Override
  public void setForeground(Color color)
  {
    super.setForeground(color);
    // paging toolbar
    if (!WidgetUtils.isDisposed(pagingComposite)) {
      pagingComposite.setForeground(color);
    }
    if (!WidgetUtils.isDisposed(pagingToolBar)) {
      pagingToolBar.setForeground(color);
    }

    if (!WidgetUtils.isDisposed(pagingLabelLeft)) {
      pagingLabelLeft.setForeground(color);
    }

    if (!WidgetUtils.isDisposed(pagingLabelRight)) {
      pagingLabelRight.setForeground(color);
    }

    if (!WidgetUtils.isDisposed(pageInfoLabel)) {
      pageInfoLabel.setForeground(color);
    }

    if (!WidgetUtils.isDisposed(viewSwitchComposite)) {
      viewSwitchComposite.setForeground(color);
    }

    if (!WidgetUtils.isDisposed(customizeToolBar)) {
      customizeToolBar.setForeground(color);
    }

    if (viewContainer != null) {
      if (isTableViewActive()) {
        WidgetUtils.setForegroundDeep(viewContainer.getTableView().control, color);
      }
      else if (isTreeViewActive()) {
        WidgetUtils.setForegroundDeep(viewContainer.getTreeView().control, color);
      }
    }
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Also applies the flag to the paging and customize controls.
    super.setEnabled(enabled);
    setStatusControlsEnabled(enabled);
    setControlsEnabled(enabled);
  }

  private void setStatusControlsEnabled(boolean enabled)
  {
    if (!WidgetUtils.isDisposed(pagingToolBar)) {
      pagingToolBar.setEnabled(enabled);
    }

    if (!WidgetUtils.isDisposed(pageSizeCombo)) {
      pageSizeCombo.setEnabled(enabled);
    }

    if (!WidgetUtils.isDisposed(viewTypeCombo)) {
      viewTypeCombo.setEnabled(enabled);
    }

    if (!WidgetUtils.isDisposed(customizeViewItem)) {
      customizeViewItem.setEnabled(enabled);
    }

    if (!WidgetUtils.isDisposed(customizeToolBar)) {
      customizeToolBar.setEnabled(enabled);
    }
  }

  public boolean validateJson(String json, boolean persistError) throws JsonValidationException
  {
    // Delegates to the controller.
    return controller.validateJson(json, persistError);
  }

  public ActiveViewKind getViewTypeFromCombo()
  {
    if (viewTypeCombo == null){
      return ActiveViewKind.TREE;
    }

    // Maps the combo index to the enum constant of that ordinal, falling back to TREE when none is
    // found.
    return MessageType.fromOrdinal(ActiveViewKind.class, viewTypeCombo.getSelectionIndex())
      .orElse(ActiveViewKind.TREE)
      ;
  }

  protected void setViewType(ActiveViewKind activeViewKind)
  {
    if (null == viewTypeCombo) {
      return;
    }

    // Selects by ordinal, matching the item order set in createViewTypeControls.
    viewTypeCombo.select(activeViewKind.ordinal());
  }

  public void setExpandOnLoad(boolean expandOnLoad)
  {
    // Table first, then the field that showQueryResult reads.
    viewContainer.getTableView().setExpandOnLoad(expandOnLoad);

    this.expandOnLoad = expandOnLoad;
  }

  public void updateIcons(boolean lightBackground)
  {
    // Needs the find item and the paging bar created first.
    Function<IconName, Image> iconFactory = getIconFunction(lightBackground);

    findItem.setImage(iconFactory.apply(IconName.InTableSearch));
    firstPageItem.setImage(iconFactory.apply(IconName.FirstPage));
    previousPageItem.setImage(iconFactory.apply(IconName.PrevPage));
    nextPageItem.setImage(iconFactory.apply(IconName.NextPage));
    customizeViewItem.setImage(iconFactory.apply(IconName.CogWheel));
  }

  protected Function<IconName, Image> getIconFunction(boolean lightBackground)
  {
    Function<IconName, Image> iconFactory = IconFactory::getImage;
    // Light backgrounds use a themed icon set.
    if (lightBackground) {
      final IconTheme theme = new IconTheme();
      iconFactory = name -> theme.getImage(name);
    }

    return iconFactory;
  }

  public void expandAll()
  {
    viewContainer.getTreeView().getTreeViewer()
      .expandAll();
  }

  public MongoDocsViewController getController()
  {
    return controller;
  }

  @Override
  public boolean isBusy()
  {
    return busy;
  }

  public void setPendingTask(TimerTask timerTask)
  {
    // Each call adds another dispose listener that cancels its own task.
    this.pendingTask = timerTask;
    addDisposeListener(event -> TimerUtils.cancel(timerTask));
  }

  public StatusPanel getStatusPanel()
  {
   return statusPanel;
  }

  public void addDecoration(ViewDecoration decoration, String message)
  {
    // Null-safe before the container exists.
    if (viewContainer != null) {
      viewContainer.addDecoration(decoration, message);
    }
  }

  public void removeDecoration(ViewDecoration decoration)
  {
    if (viewContainer != null) {
      viewContainer.removeDecoration(decoration);
    }
  }
}
