/*
 * Base for mongorestore import tabs: it builds a target-connection selector, keeps mongorestore
 * flags in three insertion-ordered option maps (primary, secondary, BSON), and mirrors the
 * selected and supported options into the ExportOptions of each import entry a subclass supplies.
 * A target chosen by opening a new connection or by dropping one connection node goes through
 * setTargetConnection, which moves the change listener, prompts for ConnectionSettings, reselects
 * options from the entries and then strips or re-adds option values by availability. Every change
 * ends in markDirty, which dereferences tabItem, so that field must be set before any target or
 * option change.
 */
package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.ConnectionTarget;
import eldanex.gui.DragAndDropComposite;
import eldanex.gui.TabOpener;
import t3.utils.state.RestoreContext;
import t3.tabs.content.SessionContext;
import t3.tabs.content.TabContent;
import t3.tabs.content.TabHelper;
import t3.tools.ConnectionSettings;
import t3.tools.ToolFlag;
import app.utils.AppInfo;
import app.utils.CloseRequest;
import app.utils.ConnectionAware;
import app.utils.Dirtyable;
import app.utils.OptionValue;
import app.utils.Restorable;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionChangeListener;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ContentPiece;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.items.ExportItem;
import app.utils.gui.ChangeListener;
import app.utils.gui.CommandOption;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ConnectionNode2;
import t3.utils.prompt.ConnectionPrompt;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.ConnectionComposite;
import t3.utils.widgets.tabs.ContentTabItem;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractRestoreTab extends ConnectionComposite implements TabContent, ConnectionAware, Dirtyable, ChangeListener, Restorable {
  protected String label;
  // Set by refreshConnectionSettings and null while there is no connection;
  // ImportOption.isAvailable reports false whenever it is null.
  protected ConnectionSettings connectionSettings;
  protected RestoreContext restoreContext;
  // Set by markDirty together with the asterisk on the tab name; onClose only routes the close
  // request to TabHelper while it is true.
  protected boolean dirty;
  // markDirty and tryClose both read its name field, so it must be assigned before either runs.
  protected ContentTabItem tabItem;
  protected SessionContext sessionContext;
  protected DragAndDropComposite targetSelector; //for choosing connection target

  // Keyed by flag in insertion order, which is the order of the argument lists and of the controls
  // createBsonSection builds; a second option with the same flag replaces the first in the map.
  protected final HashMap<String, CommandOption> primaryOptions = new LinkedHashMap<>();
  protected final HashMap<String, CommandOption> secondaryOptions = new LinkedHashMap<>();
  // Direct handles on options that are also held in the maps; all three stay null until addOptions
  // runs.
  protected ImportOption restoreUsersOption = null;
  protected ImportOption oplogReplayOption = null;
  protected ValidatedOption oplogLimitOption = null;
  protected final HashMap<String, CommandOption> bsonOptions = new LinkedHashMap<>();
  // Import target; setTargetConnection passes the same value on to setConnection, while the
  // selector mode, its label and onActivated read this field.
  Connection2 targetConnection;
  // Registered only on targetConnection; on its first change event it unregisters itself through
  // onConnectionChanged.
  private final ConnectionChangeListener connectionListener = connection -> onConnectionChanged(); //hook connection changes
  private ContentPiece targetChangeListener;
  // When true, markDirty neither sets dirty nor adds the asterisk, but it still runs refreshState.
  protected boolean suppressDirty = false;

  protected AbstractRestoreTab(final Composite parent, Connection2 connection) {
    super(parent, SWT.NONE, connection);
  }

  @Override
  public boolean canSave() {
    return false;
  }

  @Override
  public boolean canRevert() {
    return false;
  }

  /**
   * creates the section with the target connection for import
   *
   * @param parent parent composite
   */
  protected final void buildTargetSection(final Composite parent) {
    final Composite targetSection = new Composite(parent, SWT.NONE);
    targetSection.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    targetSection.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    final Label label = new Label(targetSection, SWT.NONE);
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    label.setText("Target connection");
    label.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // This one listener instance is handed to the selector again on every later target change.
    targetChangeListener = new TargetChangeListener(this);
    // Starts in select mode only when neither this tab's target nor the inherited connection is
    // set; the three lambdas supply the label, the open-new-connection action and the drop
    // handler.
    targetSelector = new DragAndDropComposite(
        targetSection,
        targetConnection == null && getConnection() == null ? ConnectionTarget.SELECT_TARGET : ConnectionTarget.CHANGE_TARGET,
        () -> {
          // The selector's mode follows the target in updateConnectionState; this only gives the label.
          if (this.targetConnection != null) {
            return new StyledString(this.targetConnection.getConnectionInfo().getDisplayString());
          } else {
            return new StyledString("Select target connection");
          }
        },
        () -> {
          final Connection2 connection = TabOpener.getCurrent()
              .getMongoService()
              .openNewConnection(false);
          // A null result from openNewConnection leaves the current target unchanged.
          if (connection != null) {
            this.setTargetConnection(connection);
            this.targetSelector.setConnectionTarget(ConnectionTarget.CHANGE_TARGET);
          }
        },
        dropped -> {
          final List nodes = (List) dropped;
          // Only a single dropped node is handled; dropping several nodes, or none, is ignored
          // without any message.
          if (nodes.size() != 1) {
            return;
          }

          final ConnectionNode2 node = (ConnectionNode2) nodes.get(0);

          // Only ConnectionNode instances become the target; any other ConnectionNode2 shows an
          // error and leaves the target as it was.
          if (node instanceof ConnectionNode) {
            this.setTargetConnection(node.getConnection());
          } else {
            Dialogs.showError(
                getShell(),
                "Invalid Import Target",
                "Selected target must be a connection node"
            );
          }
        }
    );

    WidgetUtils.runLater(targetSelector, () -> targetSelector.setContentPiece(targetChangeListener));
  }

  /**
   * sets a new connection target for the import operation
   *
   * @param targetConnection new target for the import operation
   */
  protected void setTargetConnection(final Connection2 targetConnection) {
    // Detaching before the field is overwritten removes the listener from the old connection, not
    // the new one.
    detachConnectionListener();
    this.targetConnection = targetConnection;
    // setConnection must come before refreshConnectionSettings, which reads the connection back
    // through getConnection to prompt for its settings.
    updateConnectionState();
    setConnection(targetConnection);
    refreshConnectionSettings();
    // Registers on the new target, which also undoes the removal done by onConnectionChanged.
    attachConnectionListener();
    //set the target content piece on the selector
    WidgetUtils.runLater(targetSelector, () -> targetSelector.setContentPiece(targetChangeListener));
    // markDirty ends in refreshState, so the options are checked once more against the new
    // settings.
    markDirty();
  }

  // After one change event the listener is gone, and no further events arrive until
  // setTargetConnection attaches it again.
  private void onConnectionChanged() {
    detachConnectionListener();
  }

  // Both guards turn attach and detach into no-ops while no target is set.
  private void attachConnectionListener() {
    if (targetConnection != null && connectionListener != null) {
      targetConnection.addChangeListener(connectionListener);
    }
  }

  private void detachConnectionListener() {
    if (targetConnection != null && connectionListener != null) {
      targetConnection.removeChangeListener(connectionListener);
    }
  }

  /**
   * returns the current target connection's ID
   *
   * @return the current connection's ID, or null if no connection is set
   */
  protected final UUID getConnectionId() {
    return this.targetConnection == null ? null : this.targetConnection.getId();
  }

  /**
   * adds the mongorestore options to the primary, secondary and BSON option groups
   */
  protected void addOptions() {
    // Must run before createBsonSection, the argument getters and syncSelectedOptions, which only
    // see options already in the maps; the order of the calls below is the order of controls and
    // arguments.
    addPrimaryOption(new ImportOption(
        this,
        "--drop",
        "Drop collection before import",
        "Before restoring the collections from the dumped backup, drops the collections from the target database. --drop does not drop collections that are not in the backup.\n\nWhen the restore includes the admin database, mongorestore with --drop removes all user credentials and replaces them with the users defined in the dump file. Therefore, in systems with authorization enabled, mongorestore must be able to authenticate to an existing user and to a user defined in the dump file. If mongorestore can’t authenticate to a user defined in the dump file, the restoration process will fail, leaving an empty database.\n",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--keepIndexVersion",
        "Don't update index version",
        "Prevents mongorestore from upgrading the index to the latest version during the restoration process.",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--noIndexRestore",
        "Don't restore indexes",
        "Prevents mongorestore from restoring and building indexes as specified in the corresponding mongodump output",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--noOptionsRestore",
        "Don't restore collection options",
        "Prevents mongorestore from setting the collection options, such as those specified by the collMod database command, on restored collections.\n",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--maintainInsertionOrder",
        "Preserve order of documents during restoration",
        "If specified, mongorestore inserts the documents in the order of their appearance in the input source, otherwise mongorestore may perform the insertions in an arbitrary order.",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--stopOnError",
        "Stop restoring if an error is encountered on insert",
        "Forces mongorestore to halt the restore when it encounters an error.",
        false
    ));
    addPrimaryOption(new ImportOption(
        this,
        "--bypassDocumentValidation",
        "Bypass document validation during the operation",
        "New in mongorestore version 3.2.1.\n\nEnables mongorestore to bypass document validation during the operation. This lets you insert documents that do not meet the validation requirements.",
        false
    ));
    // Unlike the plain flags it carries a value: WriteConcernOption emits the write-concern flag
    // together with {w:0}.
    addPrimaryOption(new WriteConcernOption(
        this,
        ToolFlag.WRITE_CONCERN.getFlag(),
        "Force disable retryable writes by setting writeConcern to 0",
        "Imports the BSON archive/folder with the option writeConcern={w:0}, which will in turn disable retryable writes.",
        false,
        "{w:0}"
    ));

    //secondary options
    addSecondaryOption(restoreUsersOption = new PreferenceContentProvider(
        this,
        "--restoreDbUsersAndRoles",
        "Restore user and role definitions for selected databases",
        "Restore user and role definitions for all fully selected databases if the dump was created with the --dumpDbUsersAndRoles flag.\n\nThis option is incompatible with --oplogReplay.",
        false
    ));

    //bson options
    oplogReplayOption = new ImportOption(this, "--oplogReplay", "Replay oplog for point-in-time restore", "After restoring the database dump, replays the oplog entries from the oplog.bson file located in the top level of the dump directory. This will restore the database to the point-in-time backup captured with the mongodump --oplog command.\n\nThis option is incompatible with --restoreDbUsersAndRoles.", false);

    oplogLimitOption = new GuardedConnectionItem(this, "--oplogLimit", "Only include oplog entries before the provided Timestamp", "Prevents mongorestore from applying oplog entries with timestamp newer than or equal to <timestamp>. Specify <timestamp> values in the form of <seconds>[:<ordinal>], where <seconds> is the seconds since the UNIX epoch, and <ordinal> represents a counter of operations in the oplog that occurred in the specified second.\n\nYou must use --oplogLimit in conjunction with the --oplogReplay option.", false);

    // Returns an error text, or an empty string when every check passes. Examples: "1500000000:3"
    // passes; "0" or "-5" fails the seconds check; "10:0" fails the ordinal check; "1:2:3" gives
    // three parts; "abc" and "99999999999" (beyond int range) throw NumberFormatException and get
    // the form message.
    oplogLimitOption.setValidator(value -> {
      final String trimmed = value.trim();

      // Needed because split drops trailing empty strings: "12:" would split to ["12"] and pass as
      // a bare seconds value.
      if (trimmed.endsWith(":")) {
        return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
      }

      final List<String> split = Arrays.asList(trimmed.trim().split(":"));

      try {
        final List<Integer> splitInts = split.stream()
            .map(Integer::valueOf)
            .collect(Collectors.toList());

        if (splitInts.isEmpty() || splitInts.size() > 2) {
          return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
        } else if (splitInts.get(0) <= 0) {
          return "--oplogLimit: <seconds> since UNIX epoch must be greater than 0";
        } else if (splitInts.size() > 1 && splitInts.get(1) <= 0) {
          return "--oplogLimit: <ordinal> must be greater than 0";
        }

        return "";
      } catch (final NumberFormatException e) {
        return "--oplogLimit: must be in the form <seconds> or <seconds>:<ordinal>";
      }
    });

    // Each edit of the limit text re-runs refreshState, so option availability is recomputed while
    // typing.
    oplogLimitOption.addModifyListener((ModifyListener) event -> refreshState());

    addBsonOption(oplogReplayOption);
    addBsonOption(oplogLimitOption);
  }

  // Copies one option's selection into every import entry; refreshOptionStates then strips the
  // value again if the current settings do not support the option, and markDirty redraws the tab.
  protected void applyOption(final CommandOption option) {
    for (final ExportItem item : this.getImportEntries()) { //foreach ExportItem, add or remove the command option
      final ExportOptions options = item.getOptions();
      if (option.isSelected()) {
        options.addOption(option.toOptionValue());
      } else {
        options.removeOption(option.toOptionValue());
      }
    }

    refreshOptionStates();
    markDirty();
  } //applyOption

  // The group an option joins decides which listener class watches it and which argument getter
  // returns it.
  protected void addPrimaryOption(final CommandOption option) {
    primaryOptions.put(option.flag, option);
    option.addListener(new PrimaryOptionListener(this, option));
  } //addPrimaryOption

  protected void addSecondaryOption(final CommandOption option) {
    secondaryOptions.put(option.flag, option);
    option.addListener(new DetailHeader(this, option));
  }

  protected void addBsonOption(final CommandOption option) {
    bsonOptions.put(option.flag, option);
    option.addListener(new KerberosLinkListener(this, option));
  }

  /** Re-evaluates which options the target allows and redraws the tab. */
  protected void refreshState() {
    refreshOptionStates();
    refreshTab();
  }

  /** Shows on the target selector whether a target is still to be chosen or can be changed. */
  protected void updateConnectionState() {
    if (targetSelector != null) {
      targetSelector.setConnectionTarget(targetConnection == null ? ConnectionTarget.SELECT_TARGET : ConnectionTarget.CHANGE_TARGET);
    }
  }

  // Walks all three groups. An unavailable option is disabled and its value is stripped from every
  // entry, but its selection is left alone, so once it becomes available again a still-selected
  // option is re-added to every entry.
  protected void refreshOptionStates() {
    allOptions().forEach(option -> {
      if (!option.isAvailable()) {
        option.setEnabled(false);
        for (final ExportItem item : this.getImportEntries()) {
          final ExportOptions options = item.getOptions();
          final OptionValue value = option.toOptionValue();
          if (options.findOption(value.getKey()).isPresent()) {
            options.removeOption(value);
          }
        }
      } else { //the option is available again - add it back if it's selected
        option.setEnabled(true);
        if (option.isSelected()) { //is it selected? put it back.
          for (final ExportItem item : this.getImportEntries()) {
            final ExportOptions options = item.getOptions();
            final OptionValue value = option.toOptionValue();
            // Any value stored under this key is removed before the option's current value is
            // added, on every refresh.
            if (options.findOption(value.getKey()).isPresent()) {
              options.removeOption(value);
            }
            options.addOption(value);
          }
        }
      }
    });
  } //refreshOptionStates

  /**
   * get whether use <b>db</b> argument
   *
   * @return whether the tab uses the database combo
   */
  protected abstract boolean usesDatabase();

  /**
   * get whether the tab uses a collection field
   *
   * @return whether the tab uses the database combo & collection
   */
  protected abstract boolean usesCollection();

  // When true, getArguments appends --gzip after the selected primary options.
  protected abstract boolean usesGzip();

  // Fixed order of primary, then secondary, then BSON; refreshOptionStates, syncSelectedOptions
  // and createBsonSection all walk the options in this order.
  protected Stream<CommandOption> allOptions() {
    return Stream.of(primaryOptions.values(), secondaryOptions.values(), bsonOptions.values())
        .flatMap(Collection::stream);
  }

  // Selected primary options in insertion order, then --gzip if used; e.g. --drop and the
  // write-concern option selected with gzip give [--drop, write-concern flag with {w:0}, --gzip].
  protected List getArguments() {
    final List<OptionValue> args = primaryOptions.values()
        .stream()
        .filter(CommandOption::isSelected)
        .map(CommandOption::toOptionValue)
        .collect(Collectors.toCollection(ArrayList::new));


    if (usesGzip()) {
      args.add(new OptionValue("--gzip"));
    }

    return args;
  }

  // Same filtering as getArguments but for the secondary map, with nothing appended.
  protected List getSecondaryArguments() {
    return secondaryOptions
        .values()
        .stream()
        .filter(CommandOption::isSelected)
        .map(CommandOption::toOptionValue)
        .collect(Collectors.toList());
  }

  // Same filtering for the BSON map, with nothing appended.
  protected List getBsonArguments() {
    return bsonOptions
        .values()
        .stream()
        .filter(CommandOption::isSelected)
        .map(CommandOption::toOptionValue)
        .collect(Collectors.toList());
  }

  /**
   * creates the BSON options section and populates its children
   *
   * @param parent parent to add the section to
   * @return the built section
   */
  protected final Composite createBsonSection(final Composite parent, final int horizontalSpacing, final int verticalSpacing) {
    final Composite bsonSection = new Composite(parent, SWT.NONE);
    bsonSection.setLayout(GridLayoutBuilder.create().spacing(horizontalSpacing, verticalSpacing).build());

    final Label label = new Label(bsonSection, SWT.NONE);
    label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    label.setText("BSON options");

    // allOptions supplies the controls, so the primary and secondary options get controls in this
    // section too, ahead of the BSON ones.
    allOptions().forEach(option -> option.createControl(bsonSection, false));
    return bsonSection;
  }

  /**
   * prompts user for connection settings of the current connection
   */
  protected void refreshConnectionSettings() {
    // Without a connection the settings become null and every ImportOption turns unavailable;
    // otherwise the prompt's result for the connection's info is cast to ConnectionSettings.
    final Connection2 connection = getConnection();
    if (connection == null) {
      this.connectionSettings = null;
    } else {
      final ConnectionPrompt prompt = new ConnectionPrompt(AppSettings.getInstance());
      this.connectionSettings = (ConnectionSettings) prompt.open(getShell(), connection.getConnectionInfo()).get();
    }

    // The selection is synced from the entries before availability is applied, because
    // refreshOptionStates re-adds or strips values according to isSelected.
    syncSelectedOptions();
    refreshOptionStates();
  }

  /**
   * selects the command options that are set on the import entries and warns the user about the ones that are not supported
   */
  protected void syncSelectedOptions() {
    // Gathers every key used by any entry; when entries share a key, the last entry's value is
    // kept.
    final Map<String, OptionValue> options = new HashMap<>(); //find the options that are in the import

    for (final ExportItem item : this.getImportEntries()) {
      for (final OptionValue value : item.getOptions().getOptionValues()) {
        options.put(value.getKey(), value);
      }
    }

    // An option ends up selected exactly when its flag was found, and removing the found keys
    // leaves only keys that no option owns. E.g. entries holding --drop and --foo select --drop,
    // deselect every other option and leave --foo.
    allOptions().forEach(option -> option.setSelected(options.remove(option.getFlag()) != null));

    // These four keys are dropped from the leftovers, so they never appear in the warning.
    options.remove("--db");
    options.remove("--collection");
    options.remove("--gzip");
    options.remove("--archive");

    if (!options.isEmpty()) {
      final StringBuilder builder = new StringBuilder();
      builder.append("The following previously selected options are not supported by the mongorestore that is ");
      builder.append("currently configured for ").append(AppInfo.getName()).append(". They will not be part of the import when it is run:\n");
      for (final OptionValue value : options.values()) {
        builder.append('\n');
        builder.append(value.getKey());

        if (value.hasValue()) {
          builder.append(" ");
          builder.append(value.getValue());
        }
      }

      final Display display = getDisplay();
      // asyncExec shows the dialog later on the UI thread, by which time the tab or its shell may
      // already be disposed, hence the check.
      display.asyncExec(() -> {
        if (isDisposed() || getShell().isDisposed()) {
          return;
        }

        Dialogs.showWarning(getShell(), "Unsupported Options", builder.toString());
      });
    }
  } //syncSelectedOptions

  @Override
  public void onClose(final CloseRequest closeRequest) {
    // A clean tab leaves the close request untouched.
    if (dirty) {
      TabHelper.handleClose(this, closeRequest, sessionContext);
    }
  }

  @Override
  public boolean tryClose(final boolean force) {
    // When the close is forced or canClose allows it, the tab item's name field is disposed and
    // true is returned; otherwise nothing is disposed.
    if (force || canClose()) {
      tabItem.getNameField().dispose();
      return true;
    }
    return false;
  }

  /** Activating the tab selects its target connection in the tree once one is set. */
  protected boolean canSelectConnection() {
    return targetConnection != null;
  }

  @Override
  public void onActivated() {
    if (!this.canSelectConnection()) {
      return;
    }

    // Selects the target in the connection tree each time the tab becomes active.
    TabOpener.getCurrent().selectConnection(targetConnection);
  }

  @Override
  public void onChanged() {
    markDirty();
  }

  // Does nothing at all, not even a refresh, while WidgetUtils.isBlank reports the name field
  // blank. Otherwise the first call sets dirty and appends one asterisk ("Restore" becomes
  // "Restore*"), and refreshState runs on every call.
  protected void markDirty() {
    final ComboField nameField = tabItem.getNameField();
    if (WidgetUtils.isBlank(nameField)) {
      return;
    }
    if (!dirty && !suppressDirty) {
      dirty = true;
      //add the asterisk to the tab name
      final String text = nameField.getText();
      if (!text.endsWith("*")) {
        nameField.setText(text + "*");
      }
    }
    refreshState();
  }

  public abstract List<ExportItem> getImportEntries();

  // Null when there are no entries.
  public ExportItem getFirstEntry() {
    final List<ExportItem> entries = this.getImportEntries();
    if (entries.isEmpty()) {
      return null;
    }
    return entries.get(0);
  }

  /**
   * Check if the target connection ID is saved in the connection manager, if not add a warning
   *
   * @return a list of the non-fatal errors found, or an empty list if clean
   */
  protected List<String> getValidationWarnings() {
    final List<String> warnings = new ArrayList<>();
    MongoConnectionInfo con = (MongoConnectionInfo) TabOpener.getCurrent().getMongoService().getConnectionManager().findConnection(getConnectionId());

    if (con == null) {
      warnings.add("The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection.");
    }

    return warnings;
  }
}
