/*
 * Provides the screen where a user maps source containers to SQL, then runs, monitors and reverts
 * exports. The constructor subscribes to task and option change events on the export task. It then
 * builds a toolbar, a target area that switches between database and file mode, a scrollable
 * mapping tree with export options, and a results panel, all inside a vertical split. Mapping
 * changes go through addMapping, which stores the mapping on the task and then reloads containers
 * and rebinds the tree and results. An export started by startExport leaves revert statements
 * behind when it ends; revertExport either runs them on the live session or writes them to a
 * "_revert" script file.
 */
package t3.eldanex.gui.sqlmapping;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.veltavio.DatabaseException;
import t3.veltavio.SqlExpression;
import t3.veltavio.dialect.SqlSession;
import app.utils.BackgroundTask;
import app.utils.DocumentUtils;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import app.utils.connman.Connection2;
import t3.utils.data.query.presets.Preset;
import t3.utils.data.query.presets.PresetRegistry;
import app.utils.document.Collection2;
import t3.utils.export.gui.options.ExportOptionsPanel;
import app.utils.gui.ColorFactory;
import app.utils.gui.ConnectionInfo;
import app.utils.gui.FileSelector;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.sqlexport.ExportOptions;
import t3.utils.sqlexport.OptionProperty;
import t3.utils.sqlexport.SqlExportJob;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.SqlTypeMappings;
import t3.utils.sqlexport.TaskProperty;
import t3.utils.sqlexport.mongomappings.MappingListener;
import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.MappingOptions;
import t3.utils.sqlexport.mongomappings.ObjectFieldMapping;
import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.source.ColumnDef;
import t3.utils.sqlexport.source.ContainerType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitContainer;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Acts as a ConnectionInfo whose canClose always allows closing; the rest of its state lives in
 * the task, the controller and the widgets built in buildUi.
 */
public class MigrationPanel extends Composite implements ConnectionInfo {

  /**
   * Shared task that holds the mapping, options, preset and target settings; change events on it
   * and on its options drive onSettingChanged and onOptionChanged.
   */
  final SqlExportTask exportService;

  /**
   * Supplies the connection and SQL session, persists the task when the target file changes, and
   * creates export jobs.
   */
  final SqlExportController connectionContext;

  /**
   * The running or most recent export job; supplies its log and revert statements.
   */
  private SqlExportJob exportJob;

  /**
   * The revert statements of the most recent export, used when {@link #revertItem} was clicked.
   */
  private List revertStatements;

  /**
   * Shows databaseModePanel when the options export to a server and fileModePanel otherwise;
   * updateTargetMode sets it.
   */
  private StackLayout modeStack;

  private Composite modeStackHost;

  private Composite databaseModePanel;

  private Composite fileModePanel;

  /**
   * Shows one of disconnectedPanel, selectDatabasePanel or databaseChosenPanel, as chosen by
   * updateDatabaseStatus.
   */
  private StackLayout dbStatusStack;

  private Composite dbStatusHost;

  private Composite disconnectedPanel;

  private Composite selectDatabasePanel;

  private Composite databaseChosenPanel;

  /**
   * Holds the target database name once one is set on the task.
   */
  private Label databaseNameLabel;

  /**
   * Visible only while an open SQL session exists, so the target can be changed only when
   * connected.
   */
  private StyledText changeDatabaseLink;

  private FileSelector targetFileChooser;

  private MappingTree mappingTree;

  /**
   * Decides which tree actions apply to the current selection; updateToolbarEnabled and
   * addMappingNode both consult it.
   */
  MappingToolbarState toolbarState;

  private ToolItem addChildItem;
  private ToolItem addSiblingItem;
  private ToolItem removeItem;
  private ToolItem editItem;
  /**
   * Check item whose selection and image follow toolbarState.isIncluded for the selected nodes.
   */
  ToolItem toggleItem;
  private ToolItem moveUpItem;
  private ToolItem moveDownItem;
  private ToolItem runItem;
  /**
   * Enabled only while revertStatements is non-null and non-empty; setRevertStatements and
   * clearRevertStatements keep the two in step.
   */
  private ToolItem revertItem;

  private CollectionEntry resultsPanel;

  /**
   * Listener on the task's current mapping; registerExportListener replaces it, and
   * unregisterExportListener and dispose remove it.
   */
  private MappingListener exportDoneListener;

  private ScrolledComposite scrolledHost;

  private ExportOptionsPanel exportOptionsPanel;

  /**
   * One cursor shared by the three link texts; the first of their dispose listeners to run
   * disposes it.
   */
  private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

  /**
   * Takes the task and controller, subscribes to their change events, and builds the widgets.
   */
  public MigrationPanel(Composite aParent, SqlExportTask aExportService, SqlExportController aConnectionContext) {
    super(aParent, SWT.NONE);
    exportService = aExportService;
    // Both listeners are kept in locals so that the dispose listener can remove the very same
    // instances.
    Consumer settingListener = (Consumer<TaskProperty>) this::onSettingChanged;
    exportService.addListener(settingListener);
    Consumer optionListener = (Consumer<OptionProperty>) this::onOptionChanged;
    exportService.getOptions().addListener(optionListener);
    // Must be assigned before buildUi, because updateTargetMode reaches getDatabaseSession through
    // connectionContext while the mode area is built.
    connectionContext = aConnectionContext;
    buildUi();
    addDisposeListener(
        e -> {
          // Detaches the tree from the mapping before the export listener and the task
          // subscriptions are dropped.
          mappingTree.setMapping(null);
          unregisterExportListener();
          exportService.removeListener(settingListener);
          exportService.getOptions().removeListener(optionListener);
        });
  }

  public SqlExportTask getExportService() {
    return exportService;
  }

  /**
   * Builds the toolbar row and, below it, a vertical split with the scrolled mapping/options area
   * on top and the results panel underneath; redraw stays off until the end.
   */
  private void buildUi() {
    setRedraw(false);
    setLayout(GridLayoutBuilder.newLayout().extendedMargins(8, 8, 5, 8).build());
    buildToolBar(this);

    SplitContainer split = new SplitContainer(this, SWT.VERTICAL);
    split.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).build());
    split.setSashWidth(WidgetUtils.scale(8));

    scrolledHost = new ScrolledComposite(split, SWT.V_SCROLL);
    scrolledHost.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).spacing(0, 0).build());
    // The hint takes its width from the sash width and asks for a height of 600 pixels.
    scrolledHost.setLayoutData(GridDataBuilder.defaults().grab(true, false).hint(split.getSashWidth(), 600).build());
    scrolledHost.setExpandHorizontal(true);
    scrolledHost.setExpandVertical(true);

    Label pega = new Label(scrolledHost, SWT.NONE);
    pega.setText("pega");

    Composite mappingComposite = new Composite(scrolledHost, SWT.NONE);
    mappingComposite.setLayout(GridLayoutBuilder.swtDefaults().build());
    mappingComposite.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).build());

    scrolledHost.setContent(mappingComposite);

    // Any resize of the host recomputes the minimum content size, so the vertical scrollbar
    // matches the options panel.
    scrolledHost.addListener(SWT.Resize, e -> updateScrollSize());

    KeyBindings commandBinding = new KeyBindings();
    // Lets the new-mapping shortcut work while the tree has focus, on top of the toolbar binding.
    commandBinding.onCommand(CommandId.MIGRATION_TO_SQL_NEW_MAPPING).perform(this::showNewMappingDialog);
    mappingTree = new MappingTree(mappingComposite, SWT.NONE);
    KeyListenerFactory.install(mappingTree.getViewer().getTree(), commandBinding);
    mappingTree.getViewer().addSelectionChangedListener(e -> onMappingSelectionChanged());
    mappingTree.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).minSize(-1, 250).build());
    // Created after the tree because it reads the tree's selection.
    toolbarState = new MappingToolbarState(mappingTree);

    // Callbacks passed, in order: reloading mappings from the server, relayout after size changes,
    // refreshing the preset state of the results, and supplying field names from the result
    // documents.
    exportOptionsPanel = new ExportOptionsPanel(
        mappingComposite,
        exportService,
        this::loadMappingsFromServer,
        exportService.isUsingPreset(),
        false,
        () -> {
          // Lays out the scrolled host and this panel again, then recomputes the scroll size, so
          // the options panel's new height is picked up.
          scrolledHost.layout(true, true);
          this.layout(true, true);
          updateScrollSize();
        },
        () -> {
          // Reads resultsPanel, which is assigned only later in this method, so this callback must
          // not run before buildUi has finished.
          boolean databaseNotFound = !getExportService().isUsingPreset()
              || PresetRegistry.getInstance().find(getExportService().getPresetId()) == null;

          // Without a usable preset the results get an empty map and databaseNotFound is true;
          // with a preset found in the registry they get its values and false.
          Map fcc = new HashMap();
          if (getExportService().isUsingPreset()
              && PresetRegistry.getInstance().find(getExportService().getPresetId()) != null) {
            fcc = PresetRegistry.getInstance().find(getExportService().getPresetId()).getValues();
          }

          resultsPanel.updatePreset(databaseNotFound,
              fcc);
        },
        () -> {
          // A LinkedHashSet keeps first-seen order and drops repeats: documents with fields {a, b}
          // and {b, c} yield a, b, c.
          Set fieldNameNames = new LinkedHashSet();
          for (Collection2 resultDocument : (List<Collection2>) resultsPanel.getDocuments()) {
            fieldNameNames.addAll(DocumentUtils.getFieldNames(resultDocument));
          }
          return fieldNameNames;
        }
        );
    // Restores the options panel visibility saved in the task options.
    setOptionsVisible(exportService.getOptions().isOptionsVisible());

    boolean databaseNotFound = !getExportService().isUsingPreset()
        || PresetRegistry.getInstance().find(getExportService().getPresetId()) == null;

    Map fcc = new HashMap();
    if (getExportService().isUsingPreset()
        && PresetRegistry.getInstance().find(getExportService().getPresetId()) != null) {
      fcc = PresetRegistry.getInstance().find(getExportService().getPresetId()).getValues();
    }

    // Becomes the lower pane of the split; it starts with the same preset state the options panel
    // computes.
    resultsPanel = new CollectionEntry(split, SWT.NONE, databaseNotFound, fcc);

    resultsPanel.setLayoutData(GridDataBuilder.fillBoth().grab(true, true).build());

    // Deferred so that the options panel has a real size when the scroll minimum is computed.
    WidgetUtils.asyncExec(this, this::updateScrollSize);

    setRedraw(true);
  }

  /**
   * Sets the scrolled content minimum to the current client width and 250 + options height + 20;
   * for example an options panel 300 pixels high gives 570. The 250 matches the tree's minimum
   * height. Nothing happens while the host or the options content is missing or disposed.
   */
  public void updateScrollSize() {
    if (!WidgetUtils.isDisposed(scrolledHost) && exportOptionsPanel != null
        && !WidgetUtils.isDisposed(exportOptionsPanel.getContent())) {
      int clientAreaWidth = scrolledHost.getClientArea().width;
      scrolledHost.setMinSize(clientAreaWidth, 250 + exportOptionsPanel.getContent().getSize().y + 20);
    }

  }

  /**
   * Called when the panel is shown. It reloads results for the connection state, reapplies type
   * mappings, and drops stale revert statements. Expanding and focusing the tree are deferred
   * until the reload has rebuilt it.
   */
  public void activate(boolean aDatabaseConnected) {
    refreshResults(aDatabaseConnected);
    updateExportOptions();
    clearRevertStatements();
    WidgetUtils.asyncExec(mappingTree, () -> {
      mappingTree.expandAll();
      mappingTree.setFocus();
    });
  }

  /**
   * Builds the tree action items, each bound to a command id and label; run and revert only get
   * tooltips. The host is given two columns so the mode area can sit next to the toolbar.
   */
  private void buildToolBar(Composite aParent) {
    Composite toolBarHost = new Composite(aParent, SWT.NONE);
    toolBarHost.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).margins(0, 0).numColumns(2).build());
    toolBarHost.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    ToolBar toolBar = (ToolBar) WidgetFactory.TOOLBAR.create(toolBarHost);
    toolBar.setLayout(GridLayoutBuilder.swtDefaults().build());
    toolBar.setLayoutData(GridDataBuilder.fillBoth().grab(false, false).build());

    ToolItem newMappingItem = new ToolItem(toolBar, SWT.PUSH);
    newMappingItem.setImage(IconFactory.getImage(IconName.File));
    ActionIdBinder.bind(
        newMappingItem,
        "New mapping",
        CommandId.MIGRATION_TO_SQL_NEW_MAPPING);
    newMappingItem.addSelectionListener(new NewMappingListener(this));

    new ToolItem(toolBar, SWT.SEPARATOR);

    addChildItem = new ToolItem(toolBar, SWT.PUSH);
    addChildItem.setImage(IconFactory.getImage(IconName.AddChildMapping));
    ActionIdBinder.bind(
        addChildItem,
        "Add child mapping to selection",
        CommandId.MIGRATION_TO_SQL_ADD_CHILD);
    addChildItem.addSelectionListener(new MoveDownSelectionListener(this));

    addSiblingItem = new ToolItem(toolBar, SWT.PUSH);
    addSiblingItem.setImage(IconFactory.getImage(IconName.AddSiblingMapping));
    ActionIdBinder.bind(
        addSiblingItem,
        "Add sibling mapping to selection",
        CommandId.MIGRATION_TO_SQL_ADD_SIBLING);
    addSiblingItem.addSelectionListener(new PollSelectionListener(this));

    removeItem = new ToolItem(toolBar, SWT.PUSH);
    removeItem.setImage(IconFactory.getImage(IconName.Delete));
    ActionIdBinder.bind(
        removeItem,
        "Remove the selected mapping(s)",
        CommandId.GENERAL_REMOVE_ITEM);
    removeItem.addSelectionListener(new ConnectionWidget(this));

    new ToolItem(toolBar, SWT.SEPARATOR);

    editItem = new ToolItem(toolBar, SWT.PUSH);
    editItem.setImage(IconFactory.getImage(IconName.Edit));
    ActionIdBinder.bind(
        editItem,
        "Edit the selected mapping",
        CommandId.MIGRATION_TO_SQL_EDIT_MAPPING);
    editItem.addSelectionListener(new EditMappingListener(this));

    toggleItem = new ToolItem(toolBar, SWT.CHECK);
    toggleItem.setImage(IconFactory.getImage(IconName.IncludeMapping));
    ActionIdBinder.bind(
        toggleItem,
        "Include or exclude the selected mapping(s)",
        CommandId.MIGRATION_TO_SQL_TOGGLE_MAPPING);
    toggleItem.addSelectionListener(new ToggleMappingListener(this));

    new ToolItem(toolBar, SWT.SEPARATOR);

    moveUpItem = new ToolItem(toolBar, SWT.PUSH);
    moveUpItem.setImage(IconFactory.getImage(IconName.MoveUp));
    ActionIdBinder.bind(moveUpItem, "Move the selected mapping up", CommandId.MIGRATION_TO_SQL_MOVE_UP);
    moveUpItem.addSelectionListener(new MoveMappingUpListener(this));

    moveDownItem = new ToolItem(toolBar, SWT.PUSH);
    moveDownItem.setImage(IconFactory.getImage(IconName.MoveDown));
    ActionIdBinder.bind(moveDownItem, "Move the selected mapping down", CommandId.MIGRATION_TO_SQL_MOVE_DOWN);
    moveDownItem.addSelectionListener(new MoveMappingDownListener(this));

    new ToolItem(toolBar, SWT.SEPARATOR);

    runItem = new ToolItem(toolBar, SWT.PUSH);
    runItem.setImage(IconFactory.getImage(IconName.Run));
    runItem.setToolTipText("Run monitored export (with logs and option to revert)");
    runItem.addSelectionListener(new RunExportListener(this));

    revertItem = new ToolItem(toolBar, SWT.PUSH);
    revertItem.setImage(IconFactory.getImage(IconName.Undo));
    revertItem.setToolTipText("Revert most recent monitored export");
    // Stays disabled until an export ends with revert statements.
    revertItem.setEnabled(false);
    revertItem.addSelectionListener(new ReloadSelectionListener(this));

    new ToolItem(toolBar, SWT.SEPARATOR);

    // Fills the second column of the toolbar row.
    buildModeArea(toolBarHost);
  }

  /**
   * Builds the target area: a stack that swaps a database panel and a file panel, and inside the
   * database panel a second stack with three connection states. It ends by showing the panel that
   * matches the current options.
   */
  private void buildModeArea(Composite aParent) {
    Composite modeArea = new Composite(aParent, SWT.NONE);
    modeArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());
    modeArea.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    modeStackHost = new Composite(modeArea, SWT.NONE);
    modeStack = new StackLayout();
    modeStackHost.setLayout(modeStack);
    modeStackHost.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    databaseModePanel = new Composite(modeStackHost, SWT.NONE);
    databaseModePanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(0, 0).spacing(5, 0).build());

    Label targetDbLabel = new Label(databaseModePanel, SWT.NONE);
    targetDbLabel.setText("Target Database: ");

    dbStatusHost = new Composite(databaseModePanel, SWT.NONE);
    dbStatusHost.setLayout(GridLayoutBuilder.fillDefaults().build());
    dbStatusHost.setLayoutData(GridDataBuilder.fillBoth().grab(true, false).build());

    // The StackLayout decides which single status panel is visible in dbStatusHost.
    dbStatusStack = new StackLayout();
    dbStatusHost.setLayout(dbStatusStack);

    disconnectedPanel = new LinkPanel(dbStatusHost, SWT.NONE);
    disconnectedPanel.setLayout(GridLayoutBuilder.fillDefaults().build());
    disconnectedPanel.setLayoutData(GridDataBuilder.fillBoth().grab(true, false).build());

    StyledText disconnectedLabel = new StyledText(disconnectedPanel, SWT.NONE);

    final String connectDatabase = "Connect a server on the overview tab ...";

    disconnectedLabel.setText(connectDatabase);
    disconnectedLabel.setEditable(false);
    // Copies the panel background so the StyledText looks like plain link text; the link colour
    // falls back to a fixed blue when the theme has no "links" colour.
    disconnectedLabel.setBackground(disconnectedPanel.getBackground());
    disconnectedLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(0x44, 0x80, 0xea)));
    StyleRange disconnectedLabelStyle = new StyleRange();
    // Underlines the whole text, from offset 0 over its full length.
    disconnectedLabelStyle.start = 0;
    disconnectedLabelStyle.length = connectDatabase.length();
    disconnectedLabelStyle.underline = true;
    disconnectedLabel.setStyleRange(disconnectedLabelStyle);
    disconnectedLabel.addMouseListener(new ConnectServerLinkListener(this));
    disconnectedLabel.setCursor(handCursor);
    // The isDisposed guard makes sure that only the first of the three listeners sharing the
    // cursor disposes it.
    disconnectedLabel.addDisposeListener(
        e -> {
          if (!handCursor.isDisposed()) {
            handCursor.dispose();
          }
        });

    selectDatabasePanel = new LinkPanel(dbStatusHost, SWT.NONE);
    selectDatabasePanel.setLayout(GridLayoutBuilder.fillDefaults().build());
    selectDatabasePanel.setLayoutData(GridDataBuilder.fillBoth().grab(true, false).build());

    StyledText selectDatabaseLabel = new StyledText(selectDatabasePanel, SWT.NONE);

    final String selectDatabase = "Select a target database ...";

    selectDatabaseLabel.setText(selectDatabase);
    selectDatabaseLabel.setEditable(false);
    selectDatabaseLabel.setBackground(selectDatabasePanel.getBackground());
    selectDatabaseLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(0x44, 0x80, 0xea)));
    StyleRange selectDatabaseLabelStyle = new StyleRange();
    selectDatabaseLabelStyle.start = 0;
    selectDatabaseLabelStyle.length = selectDatabase.length();
    selectDatabaseLabelStyle.underline = true;
    selectDatabaseLabel.setStyleRange(selectDatabaseLabelStyle);
    selectDatabaseLabel.addMouseListener(new SelectDatabaseLinkListener(this));
    selectDatabaseLabel.setCursor(handCursor);
    selectDatabaseLabel.addDisposeListener(
        e -> {
          if (!handCursor.isDisposed()) {
            handCursor.dispose();
          }
        });

    databaseChosenPanel = new LinkPanel(dbStatusHost, SWT.NONE);
    databaseChosenPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).build());
    databaseChosenPanel.setLayoutData(GridDataBuilder.fillBoth().grab(true, false).build());

    Label databaseIcon = new Label(databaseChosenPanel, SWT.NONE);
    databaseIcon.setImage(IconFactory.getImage(IconName.Database));

    databaseNameLabel = new Label(databaseChosenPanel, SWT.NONE);
    // Placeholder text; updateDatabaseStatus replaces it before this panel is shown.
    databaseNameLabel.setText("<database name goes here>");

    changeDatabaseLink = new StyledText(databaseChosenPanel, SWT.NONE);
    final String change = "(change)";
    changeDatabaseLink.setText(change);
    changeDatabaseLink.setEditable(false);
    changeDatabaseLink.setBackground(databaseChosenPanel.getBackground());
    changeDatabaseLink.setForeground(Theme.getColor("links", ColorFactory.getColor(0x44, 0x80, 0xea)));
    StyleRange changeStyle = new StyleRange();
    changeStyle.start = 0;
    changeStyle.length = change.length();
    changeStyle.underline = true;
    changeDatabaseLink.setStyleRange(changeStyle);
    // Gets modeArea as well as this panel.
    changeDatabaseLink.addMouseListener(new ChangeDatabaseLinkListener(this, modeArea));
    changeDatabaseLink.setCursor(handCursor);
    changeDatabaseLink.addDisposeListener(
        e -> {
          if (!handCursor.isDisposed()) {
            handCursor.dispose();
          }
        });

    fileModePanel = new Composite(modeStackHost, SWT.NONE);
    fileModePanel.setLayout(
        GridLayoutBuilder.fillDefaults().numColumns(2).extendedMargins(0, 0, 2, 0).margins(0, 0).spacing(5, 0).build());

    Label targetFileLabel = new Label(fileModePanel, SWT.NONE);
    targetFileLabel.setText("Target File: ");

    // Captured once, so the chooser's initial-path supplier always returns the path as it was at
    // build time; blank or null becomes "".
    String initialTargetFilePath = StringUtils.trimToEmpty(exportService.getTargetFilePath());
    targetFileChooser = new FileSelector(
        fileModePanel,
        (Consumer<String>) exportService::setTargetFilePath,
        () -> {
          connectionContext.saveTask(exportService);
          return null;
        },
        () -> initialTargetFilePath);
    targetFileChooser.setSaveMode();

    // Takes the extension from the initial path: "out/data.sql" gives ".sql", while a path without
    // an extension gives just ".".
    final String fileExtension = "." + FilenameUtils.getExtension(initialTargetFilePath);
    targetFileChooser.setExtension(fileExtension);

    // Runs after both mode panels exist so that the stack can pick one.
    updateTargetMode();
  }

  /**
   * Refreshes toolbar enablement first, then shows the selected node in the results; an empty
   * selection leaves the results as they are.
   */
  private void onMappingSelectionChanged() {
    updateToolbarEnabled();

    MappingNode mappingNode = mappingTree.getSelectedNode();
    if (mappingNode != null) {
      resultsPanel.showNode(mappingNode);
    }
  }

  /**
   * Any target change makes earlier revert statements stale and enables run again.
   */
  private void refreshToolbarAndStatus() {
    clearRevertStatements();
    enableRunItem();
  }

  /**
   * Reacts only to TargetDatabase and TargetFilePath; all other task properties are ignored here.
   */
  private void onSettingChanged(TaskProperty aChanged) {
    if (TaskProperty.TargetDatabase.equals(aChanged)) {
      updateDatabaseStatus();
      refreshToolbarAndStatus();
    } else if (TaskProperty.TargetFilePath.equals(aChanged)) {
      updateTargetFile();
      refreshToolbarAndStatus();
    }
  }

  /**
   * Rebinds everything to the task's current mapping. The export listener is dropped first and
   * added again at the end, so it sits once on the mapping now shown. Containers are loaded
   * synchronously on the calling thread before the tree and results get the mapping.
   */
  public void reloadMappings() {
    unregisterExportListener();
    SqlMapping selectedMapping = exportService.getMapping();
    String presetName = null;
    Preset selectedOptionSet = null;

    if (getExportService().isUsingPreset()) {
      presetName = exportService.getPresetName();
      selectedOptionSet = PresetRegistry.getInstance().find(exportService.getPresetId());
    }

    List tempList = Collections.emptyList();

    List buildMappingTree = new ContainerLoader(this).loadContainers(getConnection(),
        exportService.getSourceDatabase(),
        exportService.getSourceCollection(),
        presetName,
        selectedOptionSet);

    // Containers are set before the mapping so that the results can resolve it against them.
    resultsPanel.setContainers(buildMappingTree);
    mappingTree.getViewer().refresh();
    mappingTree.setMapping(selectedMapping);
    resultsPanel.setMapping(selectedMapping);
    resultsPanel.refreshView();
    // The second argument tells the results whether a mapping exists.
    resultsPanel.refresh(true, (selectedMapping != null));
    mappingTree.expandAll();
    registerExportListener();
  }

  /**
   * Each option change refreshes only what depends on it: a mode switch redoes the target area and
   * type mappings, a new connection or SQL format redoes the type mappings, and a preset change
   * updates only the results' preset state.
   */
  private void onOptionChanged(OptionProperty aChanged) {
    if (OptionProperty.ExportToServer.equals(aChanged)) {
      updateTargetMode();
      updateExportOptions();
      refreshToolbarAndStatus();
    } else if (OptionProperty.TargetConnectionId.equals(aChanged)) {
      updateDatabaseStatus();
      updateExportOptions();
      refreshToolbarAndStatus();
    } else if (OptionProperty.TargetDirectoryPath.equals(aChanged)) {
      updateTargetFile();
      refreshToolbarAndStatus();
    } else if (OptionProperty.TargetSqlFormat.equals(aChanged)) {
      updateExportOptions();
      refreshToolbarAndStatus();
    } else if (OptionProperty.PresetId.equals(aChanged)) {

      // The same preset check as in buildUi: databaseNotFound is true unless a preset is in use
      // and its id is in the registry.
      boolean databaseNotFound = !getExportService().isUsingPreset()
          || PresetRegistry.getInstance().find(getExportService().getPresetId()) == null;

      Map fcc = new HashMap();
      if (getExportService().isUsingPreset()
          && PresetRegistry.getInstance().find(getExportService().getPresetId()) != null) {
        fcc = PresetRegistry.getInstance().find(getExportService().getPresetId()).getValues();
      }

      resultsPanel.updatePreset(databaseNotFound,
          fcc);
    }
  }

  /**
   * Refreshes the status of the mode about to be shown, then switches the stack; the final layout
   * makes the switch visible.
   */
  private void updateTargetMode() {
    if (exportService.getOptions().isExportToServer()) {
      updateDatabaseStatus();
      modeStack.topControl = databaseModePanel;
    } else {
      updateTargetFile();
      modeStack.topControl = fileModePanel;
    }

    modeStackHost.layout(true, true);
  }

  /**
   * Three cases: a non-blank target database shows its name (with "(change)" only when connected);
   * no name with an open session asks the user to select one; otherwise asks the user to connect.
   * For example, a target of "sales" with a closed session shows "sales" without the change link.
   */
  private void updateDatabaseStatus() {
    SqlSession sqlSession = getDatabaseSession();
    boolean connected = !(sqlSession == null || sqlSession.isClosed());

    if (StringUtils.isNotBlank(exportService.getTargetDatabase())) {
      databaseNameLabel.setText(exportService.getTargetDatabase());
      changeDatabaseLink.setVisible(connected);
      dbStatusStack.topControl = databaseChosenPanel;
    } else if (connected) {
      dbStatusStack.topControl = selectDatabasePanel;
    } else {
      dbStatusStack.topControl = disconnectedPanel;
    }

    dbStatusHost.layout(true, true);
  }

  /**
   * Pushes the task's trimmed path into the chooser, but only when it differs from what the
   * chooser already shows.
   */
  private void updateTargetFile() {
    String initialTargetFilePath = StringUtils.trimToEmpty(exportService.getTargetFilePath());
    if (!initialTargetFilePath.equals(targetFileChooser.getPath())) {
      targetFileChooser.setPath(initialTargetFilePath);
    }

    exportService.getOptions().getTargetDirectory();
  }

  /**
   * Copies every applicability check from toolbarState to its item; the toggle item also gets its
   * selection and matching icon.
   */
  final void updateToolbarEnabled() {
    addChildItem.setEnabled(toolbarState.canAddChild());
    addSiblingItem.setEnabled(toolbarState.canAddSibling());
    removeItem.setEnabled(toolbarState.canRemove());
    editItem.setEnabled(toolbarState.canEdit());
    moveUpItem.setEnabled(toolbarState.canMoveUp());
    moveDownItem.setEnabled(toolbarState.canMoveDown());

    boolean toggleSelected = toolbarState.isIncluded();
    toggleItem.setSelection(toggleSelected);
    toggleItem.setImage(IconFactory.getImage(toggleSelected
        ? IconName.IncludeMappingToggled
        : IconName.IncludeMapping));

    boolean toggleEnabled = toolbarState.canToggle();
    toggleItem.setEnabled(toggleEnabled);
  }

  private Connection2 getConnection() {
    return connectionContext.getConnection();
  }

  private SqlSession getDatabaseSession() {
    return connectionContext.getSqlSession();
  }

  /**
   * Applies the type mappings for the chosen SQL format to the root node, then refreshes the
   * mapping and the tree. Database metadata is used only in server mode with a session; otherwise
   * null is passed. Without a mapping nothing happens.
   */
  private void updateExportOptions() {
    SqlMapping selectedMapping = exportService.getMapping();
    if (selectedMapping == null) {
      return;
    }

    DatabaseMetaData databaseMetaData = null;
    if (exportService.getOptions().isExportToServer()) {
      SqlSession databaseSession = getDatabaseSession();
      if (databaseSession != null) {
        databaseMetaData = databaseSession.getMetaData();
      }
    }

    selectedMapping.getRootNode().getTypeMapping()
        .apply(SqlTypeMappings.forFormat(exportService.getOptions().getSqlFormat(), databaseMetaData));
    selectedMapping.refresh();

    mappingTree.getViewer().refresh();
  }

  /**
   * Hands the option map to the task's current mapping, which must not be null.
   */
  private void applyOptions(Map options) {
    SqlMapping selectedMapping = exportService.getMapping();
    selectedMapping.applyOptions(options);
  }

  /**
   * Loads containers synchronously and then installs a copy of the current mapping through
   * addMapping, so listeners and views are rebound to the copy. It does nothing without a
   * connection; otherwise the task must already hold a mapping.
   */
  private void loadMappingsFromServer() {
    Connection2 connection = getConnection();

    if (connection == null) {
      return;
    }

    String catalogName = exportService.getSourceDatabase();
    String schemaName = exportService.getSourceCollection();
    String presetName = null;
    Preset selectedOptions = null;

    if (getExportService().isUsingPreset()) {
      presetName = exportService.getPresetName();
      selectedOptions = PresetRegistry.getInstance().find(exportService.getPresetId());
    }

    // The preset name and preset are null unless the task uses a preset.
    List containers = new ContainerLoader(this).loadContainers(connection, catalogName, schemaName, presetName,
        selectedOptions);

    resultsPanel.setContainers(containers);
    addMapping(exportService.getMapping().copy());
  }

  /**
   * When offline, simply rebinds the current mapping. When connected, samples 50 rows in the
   * background and rebinds a copy of the mapping whose source is the returned row.
   */
  void refreshResults(boolean aDatabaseConnected) {
    Connection2 connection = getConnection();
    if (!aDatabaseConnected || connection == null
        || !connection.isConnected()) {
      addMapping(exportService.getMapping());
      return;
    }
    String catalogName = exportService.getSourceDatabase();
    String schemaName = exportService.getSourceCollection();
    String presetName = null;
    Preset selectedOptions = null;

    if (getExportService().isUsingPreset()) {
      presetName = exportService.getPresetName();
      selectedOptions = PresetRegistry.getInstance().find(exportService.getPresetId());
    }

    // the sample is loaded in the background, the results are applied in the UI thread
    new ContainerLoader(this).loadContainersAsync(connection, catalogName, schemaName, 50,
        (BiConsumer<ColumnDef, List>) (row, results) -> WidgetUtils.asyncExec(this,
        () -> {
          resultsPanel.setContainers(results);
          addMapping(exportService.getMapping().withSource(row));
        }), presetName, selectedOptions);
  }

  /**
   * Creates a mapping from the dialog's choices. Without "from collection" it reuses the current
   * mapping's source; with it, it samples the dialog's row count in the background and builds the
   * mapping from the returned row. A cancelled dialog, or a missing connection in the collection
   * case, adds nothing.
   */
  public void showNewMappingDialog() {
    Shell shell = getShell();
    NewMappingDialog dialog = new NewMappingDialog(shell, getConnection() != null);
    if (dialog.open() != Window.OK) {
      return;
    }

    boolean includesOptions = dialog.isIncludeOptions();
    MappingOptions optionSet = dialog.getOptionSet();
    boolean userFileCollectionName = dialog.isFromCollection();
    int rowCount = dialog.getRowCount();
    int columnSize = dialog.getColumnSize();

    if (!userFileCollectionName) {
      createMapping(exportService.getMapping().getSource(), includesOptions, optionSet, columnSize);
    } else {
      Connection2 connection = getConnection();
      if (connection == null) {
        return;
      }
      String catalogName = exportService.getSourceDatabase();
      String schemaName = exportService.getSourceCollection();
      new ContainerLoader(this).loadContainersAsync(connection, catalogName, schemaName, rowCount,
          (BiConsumer<ColumnDef, List>) (row, results) -> WidgetUtils.asyncExec(this,
          () -> {
            resultsPanel.setContainers(results);
            createMapping(row, includesOptions, optionSet, columnSize);
          }), exportService.getPresetName(), PresetRegistry.getInstance().find(exportService.getPresetId()));
    }
  }

  /**
   * Names the new mapping after the row and types it with the row's type, which must be a
   * ContainerType or the cast fails. It uses the task's naming convention and the dialog's column
   * size; options are applied only when the dialog asked for them.
   */
  private void createMapping(ColumnDef row, boolean includesOptions, MappingOptions optionSet, int columnSize) {
    final String selectedColumnName = row.getName();
    ContainerType selectedFileCollectionName = (ContainerType) row.getType();
    SqlMapping mapping =
        new SqlMapping(
            selectedColumnName,
            selectedFileCollectionName,
            getExportService().getOptions().getNamingConvention(),
            columnSize);
    if (includesOptions) {
      mapping.setOptions(optionSet);
    }

    addMapping(mapping);
  }

  /**
   * The single path for replacing the mapping: store it on the task, then rebuild the views from
   * it.
   */
  private void addMapping(SqlMapping toAdd) {
    exportService.setMapping(toAdd);
    reloadMappings();
  }

  /**
   * Asks for a name and adds a field mapping under the selected node (asChild) or beside it.
   */
  final void addMappingNode(boolean asChild) {
    if (asChild ? !toolbarState.canAddChild() : !toolbarState.canAddSibling()) {
      return;
    }
    MappingNode selected = mappingTree.getSelectedNode();
    InputDialog dialog = new InputDialog(getShell(), asChild ? "Add Child Mapping" : "Add Sibling Mapping",
        "Field name:", "", text -> StringUtils.isBlank(text) ? "The name must not be empty." : null);
    if (dialog.open() == Window.OK) {
      // A child goes under the selected node; a sibling goes under the selected node's parent.
      new ObjectFieldMapping(asChild ? selected : selected.getParent(), dialog.getValue().trim(), false, null);
      refreshMappingTree();
      updateToolbarEnabled();
    }
  }

  /**
   * Creates a fresh listener each time and overwrites the field; with no mapping, nothing is
   * registered.
   */
  private void registerExportListener() {
    SqlMapping mappingGroup = exportService.getMapping();
    if (mappingGroup != null) {
      exportDoneListener =
          (jobManager, results) -> onExportStateChanged();
      mappingGroup.addListener(exportDoneListener);
    }
  }

  private void unregisterExportListener() {
    SqlMapping mappingGroup = exportService.getMapping();
    if (mappingGroup != null) {
      mappingGroup.removeListener(exportDoneListener);
    }
  }

  /**
   * Runs on each mapping event: updates toolbar enablement and refreshes the results view.
   */
  private void onExportStateChanged() {
    updateToolbarEnabled();
    resultsPanel.refresh(false, true);
  }

  /**
   * Shows or hides the options panel if it exists, then lays out the scrolled host again.
   */
  public void setOptionsVisible(boolean selected) {
    if (exportOptionsPanel != null) {
      exportOptionsPanel.setVisible(selected);
    }

    scrolledHost.layout(true, true);

  }

  /**
   * Completion callback for an export. It re-enables run, logs completion, keeps the job's revert
   * statements, reloads a fresh sample, and finally refreshes the results' preset state.
   */
  public void onExportDone() {
    enableRunItem();
    if (exportJob != null) {
      SqlRecordSession.Log _ProgressMonitor = exportJob.getSession().getLog();
      // Writes happen while holding the lock on the log object, so they don't interleave with
      // other holders of that lock.
      synchronized (_ProgressMonitor) {
        _ProgressMonitor.info("Export done.");
      }
      setRevertStatements((List) exportJob.getRevertStatements().get());
    }

    refreshResults(true);

    boolean databaseNotFound = !getExportService().isUsingPreset()
        || PresetRegistry.getInstance().find(getExportService().getPresetId()) == null;

    Map fcc = new HashMap();
    if (getExportService().isUsingPreset()
        && PresetRegistry.getInstance().find(getExportService().getPresetId()) != null) {
      fcc = PresetRegistry.getInstance().find(getExportService().getPresetId()).getValues();
    }

    resultsPanel.updatePreset(databaseNotFound,
        fcc);

  }

  /**
   * Same as onExportDone up to the revert statements, but logs an error and neither reloads the
   * sample nor refreshes the preset state.
   */
  public void onExportFailed() {
    enableRunItem();
    if (exportJob != null) {
      SqlRecordSession.Log _ProgressMonitor = exportJob.getSession().getLog();
      synchronized (_ProgressMonitor) {
        _ProgressMonitor.error("Export failed. Please see log for errors.");
      }
      setRevertStatements((List) exportJob.getRevertStatements().get());
    }
  }

  private void enableRunItem() {
    runItem.setEnabled(true);
  }

  private void disableRunItem() {
    runItem.setEnabled(false);
  }

  /**
   * A null job means no export was started; only a real job disables run, drops old revert
   * statements, and shows its session and progress in the results.
   */
  final void startExport() {
    exportJob = connectionContext.startExport(exportService, new ExportCallback(this));
    if (exportJob != null) {
      disableRunItem();
      clearRevertStatements();
      resultsPanel.showExport(exportJob.getSession(), exportJob.getProgress(), true);
    }
  }

  /**
   * Keeps the revert list and enables revert only if it has at least one statement.
   */
  private void setRevertStatements(List aStatements) {
    this.revertStatements = aStatements;
    revertItem.setEnabled(aStatements != null && !aStatements.isEmpty());
  }

  private void clearRevertStatements() {
    this.revertStatements = null;
    revertItem.setEnabled(false);
  }

  /**
   * Server mode runs the revert live on the session; file mode writes a revert script next to the
   * export file.
   */
  final void revertExport() {
    if (exportService.getOptions().isExportToServer()) {
      revertLiveExport();
    } else {
      writeRevertScriptFile();
    }
  }

  /**
   * Writes each revert statement as one SQL line. The name is derived from the export path:
   * "/data/out.sql" gives "/data/out_revert.sql", and a bare "out.csv" in folder "/data" gives
   * "/data/out.csv_revert".
   */
  private void writeRevertScriptFile() {
    ExportOptions options = exportService.getOptions();
    String exportFileName = exportService.getTargetFilePath();
    String formatName = options.getTargetDirectory();
    // A file chosen with Browse has its whole path; only a bare name lies in the folder.
    String exportFileNameFormat = (new File(exportFileName).isAbsolute() ? new File(exportFileName)
        : new File(formatName, exportFileName)).getPath();

    final String revertingExportPath =
        exportFileNameFormat.endsWith(".sql")
            ? exportFileNameFormat.substring(0, exportFileNameFormat.lastIndexOf('.')) + "_revert.sql"
            : exportFileNameFormat + "_revert";

    //
    // Copy revertStatements because the file is written in a background thread;
    // the statements are cleared so that the same export cannot be reverted twice.
    //
    List statements = new ArrayList(revertStatements);
    // The statements are cleared before the file is opened, so they are gone even if opening fails
    // below.
    clearRevertStatements();

    final File newFile = new File(revertingExportPath);

    PrintStream printStream;
    try {
      // Opening happens on the UI thread, so a missing directory or a write-protected file is
      // reported at once, before any background work starts.
      BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
      printStream = new PrintStream(outputStream);
    } catch (FileNotFoundException e) {
      Dialogs.showErrorWithDetails(
          getShell(),
          "Error",
          "The revert script target file could not be opened for writing.",
          e);
      return;
    }

    BackgroundTask writeExportThread =
        new BackgroundTask(
            () -> {
              try {
                for (SqlExpression statement : (List<SqlExpression>) statements) {
                  printStream.println(statement.toSqlString());
                }

                final String absolutePath = newFile.getAbsolutePath();
                // PrintStream swallows IOExceptions, so checkError is the only signal of a failed
                // write; the result dialog is shown on the UI thread.
                if (printStream.checkError()) {
                  WidgetUtils.asyncExec(
                      this,
                      () ->
                          Dialogs.showError(
                              getShell(),
                              "Writing Revert Export Script Failed",
                              "An error occurred while writing to file:\n\n'" + absolutePath + "'"));
                } else {
                  WidgetUtils.asyncExec(
                      this,
                      () ->
                          Dialogs.showInfo(
                              getShell(),
                              "Writing Revert Export Script Finished",
                              "The revert export script has been written to:\n\n'" + absolutePath + "'"));
                }
              } finally {
                // Closes the stream on every path, including an exception while converting a
                // statement.
                printStream.close();
              }
            },
            "Migration To SQL: Write Revert Script File");
    writeExportThread.start();
  }

  /**
   * Needs an open session object and explicit confirmation; otherwise it returns without changing
   * anything.
   */
  private void revertLiveExport() {
    SqlSession session = getDatabaseSession();
    if (session == null) {
      return;
    }

    boolean proceed =
        Dialogs.confirm(
            getShell(),
            "Revert Export To Server",
            "Do you want to delete all tables created with the last live" + " export?");
    if (!proceed) {
      return;
    }

    //
    // Copy revertStatements because the revert is executed in a background thread;
    // the statements are cleared so that the same export cannot be reverted twice.
    //
    List statements = new ArrayList(revertStatements);
    clearRevertStatements();

    // Created here on the UI thread, but opened only from the background task once the target
    // database has been selected.
    ConfigureShellDialog progressDialog =
        new ConfigureShellDialog(
            this,
            getShell(),
            "Revert Export ...",
            null,
            "Deleting tables created with the last export ...",
            2,
            new String[0],
            -1);

    BackgroundTask revertExportThread =
        new BackgroundTask(
            () -> {
              try {
                // Switches the session to the task's target database before running the
                // statements.
                session.useDatabase(exportService.getTargetDatabase());
                WidgetUtils.asyncExec(this, (Runnable) progressDialog::open);
                session.execute(statements);
                WidgetUtils.asyncExec(
                    this,
                    () -> {
                      progressDialog.close();
                      Dialogs.showInfo(
                          getShell(),
                          "Revert Export To Server Successful",
                          "The last export was successfully reverted.");
                    });
              } catch (DatabaseException ex) {
                // Only DatabaseException is caught here; it closes the progress dialog and shows
                // the error with details.
                WidgetUtils.asyncExec(
                    this,
                    () -> {
                      progressDialog.close();
                      Dialogs.showErrorWithDetails(
                          getShell(),
                          "Revert Export To Server Failed",
                          "Reverting the last export failed with an error.",
                          ex);
                    });
              }
            },
            "Migration To SQL: Revert Live Export");

    revertExportThread.start();
  }

  /**
   * Refreshes each mapping when the tree's input is an array of mappings, then refreshes the whole
   * tree with labels and the results view.
   */
  public void refreshMappingTree() {
    Object currentMappings = mappingTree.getViewer().getInput();
    if (currentMappings instanceof SqlMapping[]) {
      SqlMapping[] mappingArray = (SqlMapping[]) currentMappings;
      for (SqlMapping mapping : mappingArray) {
        mappingTree.refreshMapping(mapping);
      }
    }
    mappingTree.getViewer().refresh(true);
    resultsPanel.refresh(false, true);
  }

  /**
   * Always true, whatever the argument.
   */
  @Override
  public boolean canClose(boolean aCreateIfNeeded) {
    return true;
  }
}
