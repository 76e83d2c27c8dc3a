/*
 * A modal SWT dialog that edits one MongoDB connection definition. Its tabs cover the server type,
 * authentication, SSL, SSH, proxy, IntelliShell, database tools, advanced options and, when
 * available, collection history. Data moves through the dialog's own fields in three steps:
 * loadConnection copies a MongoConnectionInfo into fields, populateFields pushes those fields into
 * the widgets, and readFields validates the widgets back into the fields, after which
 * buildConnection assembles a new MongoConnectionInfo from them. The widgets must exist before
 * populateFields or readFields runs, so createDialogArea and its panel builders come first. Folder
 * choice runs through folderNames and the folder combo, and resolveFolders can add folder groups
 * to newConnections for the caller to store.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.Tag;
import com.mongodb.TagSet;

import inet.ipaddr.HostName;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.collectionhistory.CollectionHistoryHelper;
import t3.items.ItemMapper;
import t3.model.ItemRecord;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.HistoryEntry;
import app.utils.Platform;
import app.utils.EditionFeature;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.connman.AuthPanel;
import t3.utils.connman.AuthSettings;
import t3.utils.connman.intellishell.IntelliShellPanel;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.version.ConnectionSettings;
import t3.utils.connman.tools.DatabaseToolsWidget;
import t3.utils.connman.store.ConnectionTreeManager;
import app.utils.gui.AuthModeCombo;
import app.utils.gui.ColorFactory;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.icons.ImageBuilder;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.uuid.AppSettings;
import t3.utils.proxy.CustomProxy;
import t3.utils.proxy.DefaultProxy;
import t3.utils.proxy.NoProxy;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxySettings;
import t3.utils.settings.PolicySettings;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellVersion;
import app.utils.ssh.SshConfig;
import t3.utils.ssh.SshPanel;
import t3.utils.telemetry.Telemetry;
import t3.utils.tools.HistoryLimit;
import t3.utils.tools.HistoryRetention;
import t3.utils.widgets.ColorMenus;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabPanel;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Satisfies HistoryEntry through getFolderNames, which returns the folderNames field itself, so
 * changes through that list show up in the combo mapping used by findFolder.
 */
public class ConnectionDialog extends BaseDialog implements HistoryEntry {

   private final char nullChar = '\0';
   /**
    * Chosen once in the constructor: a filled circle on macOS and Windows, an asterisk on every
    * other platform.
    */
   private final char maskChar;
   private final boolean macOrWindows = app.utils.Platform.isMac() || app.utils.Platform.isWindows();

   /**
    * Used for URI parsing in importUri, for the folder lookup in refreshAfterOpen and for the
    * step-back navigation in cancelPressed.
    */
   protected final ConnectionSource connectionStore;
   /**
    * When not null or empty, createDialogArea schedules an importUri of this value on the UI
    * thread once the widgets exist.
    */
   protected final String initialUri;

   private TabPanel tabFolder;

   private Composite serverTab;
   private Composite intelliShellTab;
   private Composite mongoDbToolsTab;
   private Composite authTab;
   private Composite sslTab;
   private Composite sshTab;
   private Composite proxyTab;
   private Composite advancedTab;
   private Composite seedlistTab;

   private Text nameText;

   private Combo folderCombo;
   private Button saveButton;
   /**
    * Starts as black and is replaced by loadConnection or by a color menu choice; buildConnection
    * stores it on the result's secrets object.
    */
   private Color connectionColor = ColorFactory.getColor(0, 0, 0);
   /**
    * Becomes true only when the user picks an entry from the color menu, never through
    * loadConnection, so isColorChanged separates a user choice from a loaded color.
    */
   private boolean colorChanged = false;
   private ToolBar colorToolBar;

   private String connectionName;
   /**
    * Flat list of known folders. The folder combo's entries line up with it by index, shifted by
    * one when the combo holds more entries than this list (see findFolder). setFolderNames refills
    * it in place and resolveFolders may append to it.
    */
   private List<ItemRecord> folderNames = new ArrayList<>();
   /**
    * Folder groups made by resolveFolders for path segments that matched no known folder, in
    * creation order from outer to inner; getNewConnections hands out this same list.
    */
   private List<MongoConnectionInfo> newConnections = new ArrayList<>();

   AuthModeCombo connectionTypeSelector;
   /**
    * Each of the two stacks shows one child at a time through a StackLayout: typeStack shows the
    * server entry panel of the chosen type and detailsStack the matching details panel.
    * onConnectionTypeChanged switches both together.
    */
   Composite typeStack;
   Composite standaloneGroup;
   Composite replicaSetGroup;
   Composite shardedGroup;
   Composite seedlistGroup;

   Composite detailsStack;
   Composite replicaSetDetails;
   Composite shardedDetails;
   Composite seedlistDetails;
   /**
    * An empty page, because the standalone type has no details section and the details stack still
    * needs a child to show.
    */
   Composite standalonePanel;

   ListViewer membersViewer;
   private Button addMemberButton;
   private Button removeMemberButton;
   private Button discoverButton;
   private Button editMemberButton;

   private Button retryWritesButton;
   private Button loadBalancedButton;

   private PlaceholderTextField seedlistText;
   private Text replicaSetNameText;
   private Text seedlistReplicaSetText;
   private Text srvServiceNameText;
   private AuthModeCombo readPrefSelector;
   private AuthModeCombo seedlistReadPrefSelector;
   private AuthModeCombo srvReadPrefSelector;
   /**
    * Live tag lists edited in place by the tag editors; each list is also its editor viewer's
    * input, and readFields assigns these same list objects to the matching read-tag fields. The
    * sharded-cluster editor works on seedlistTags.
    */
   private final List<TagSet> replicaSetTags = new ArrayList<>();
   private final List<TagSet> seedlistTags = new ArrayList<>();
   private final List<TagSet> srvTags = new ArrayList<>();
   /**
    * Shared with the FolderSelector. isSaveEnabled sets it true when no combo entry maps to a
    * folder record or the record is not a folder, and Save stays disabled while it is true.
    */
   private final AtomicBoolean folderSelected = new AtomicBoolean(false);
   private Button readOnlyLockButton;

   private Text serverText;
   private Text portText;
   ListViewer hostsList;
   private Button addHostButton;
   private Button removeHostButton;
   private Button editHostButton;

   // Actual connection components
   private ConnectionStringFormat serviceType;

   private ClusterType connectionType;
   private ConnectOptions standaloneServer;
   /**
    * Replica set members and sharded hosts. addMember and addHost keep each free of equal entries
    * and sorted by ConnectOptions' natural order; they are package-visible so the listener classes
    * can reach them.
    */
   List<ConnectOptions> membersList = new ArrayList<>();
   List<ConnectOptions> shardedHosts = new ArrayList<>();

   private String seedlistServer = "";
   private String replicaSetName = "";
   private String seedlistReplicaSetName = "";
   private String srvServiceName = "";
   /**
    * Each connection type keeps its own read preference: readPref for replica sets, readPrefMode
    * for sharded clusters and srvReadPref for DNS seedlists. buildConnection writes all three but
    * picks only one read-tag list, chosen by connectionType.
    */
   private ReadPreference2 readPref = ReadPreference2.DEFAULT;
   private List<TagSet> replicaSetReadTags = Collections.emptyList();
   private ReadPreference2 readPrefMode = ReadPreference2.DEFAULT;
   private List<TagSet> shardedReadTags = Collections.emptyList();
   private ReadPreference2 srvReadPref = ReadPreference2.DEFAULT;
   private List<TagSet> srvReadTags = Collections.emptyList();
   private boolean readOnlyLock = false;

   /**
    * Set by loadConnection from the loaded connection's parent id and replaced in readFields by
    * the id of the folder picked in the combo, or null when none maps. buildConnection writes it
    * as the result's parent id and refreshAfterOpen uses it to preselect the folder.
    */
   private UUID connectionId;
   /**
    * Holds the loaded connection's own id. importUri stamps it on every parsed connection so an
    * import keeps the edited entry's identity, and okPressed passes it to the duplicate check.
    */
   private UUID parentId;

   AuthSettings authSettings;
   AuthPanel authPanel;

   private SshPanel sshPanel;
   private SshConfig sslSettings;
   SslOptionsPanel sslPanel;

   private ConnectionSettings intelliShellSettings;

   private Text maxIdleTimeText;
   private Text maxPoolSizeText;
   private Text serverSelectionTimeoutText;
   private Text socketTimeoutText;
   private Text connectTimeoutText;

   /**
    * Milliseconds for the timeouts and the idle time, a count for the pool size. readFields
    * rejects negative values for all of them except serverSelectionTimeout, whose help text gives
    * a negative value the meaning of waiting indefinitely.
    */
   private int maxIdleTime;
   private int maxPoolSize;
   private int serverSelectionTimeout;
   private int socketTimeout;
   private int connectTimeout;
   private boolean retryWrites = false;
   private boolean loadBalanced = false;
   private Button useGlobalPageSizeButton;
   private Button customPageSizeButton;
   Text pageSizeText;
   private boolean useGlobalPageSize;
   /**
    * A stored value of -1 makes populateFields show the global initial document count instead.
    * readFields re-reads it only when the custom radio is selected, so with the global radio
    * chosen the loaded number is kept.
    */
   private int pageSize;

   private Button testConnectionButton;

   private Button proxyDefaultButton;
   private Button proxyCustomButton;
   private Combo proxyProtocolCombo;
   private Text proxyHostText;
   private Text proxyPortText;
   private Button proxyDirectButton;
   Label proxyInfoLabel;
   private Label proxyNoteLabel;
   Image infoImage;
   Color proxyNoteColor;
   /**
    * populateFields chooses the Direct radio for NoProxy, Custom for CustomProxy and Default for
    * any other type; readFields builds a new object of the matching type from whichever radio is
    * selected.
    */
   private ProxySettings proxyConfig;

   /**
    * Extra gate checked by okPressed after validation and before the duplicate check. It is a raw
    * Supplier and its result is cast to Boolean, so it must supply a Boolean; a false result keeps
    * the dialog open without a message.
    */
   private Supplier okCondition = null;

   Button useGlobalSshButton;
   private boolean useGlobalSsh;
   IntelliShellPanel intelliShellPanel;
   private ShellVersion clientSettings;
   private ShellConfig sshSettings;
   private boolean useSshPassword;
   private String sshHost;
   private int sshPort;
   private boolean sshTunnel;

   Button useGlobalHistoryButton;
   private boolean useGlobalHistory;
   DatabaseToolsWidget historyPanel;
   private HistoryLimit historyLimit;
   private HistoryRetention historyMaxSize;
   private HistoryRetention historyRetention;
   /**
    * Copied from the loaded connection and cleared by every readFields run, so a connection built
    * after the fields were re-read carries no test time unless something sets it afterwards.
    */
   private Instant lastTestTime;
   private CommandId clientSettingsId;

   HistorySetting historyMode;
   /**
    * Keeps the mode loaded by loadConnection so readFields logs the telemetry event only on a
    * change to always-enabled, not on every save of a connection that already had it.
    */
   private HistorySetting originalHistoryMode;

   private String tagNameOrUri;

   /**
    * These stay empty when the Collection History tab is not built, so populateFields selects
    * nothing and readFields leaves historyMode as loaded.
    */
   private Optional<Button> globalHistoryButton = Optional.empty();
   private Optional<Button> alwaysHistoryButton = Optional.empty();
   private Optional<Button> neverHistoryButton = Optional.empty();

   public ConnectionDialog(final Shell parentShell, final ConnectionSource connectionStore) {
      // Passes a null URI, so createDialogArea schedules no automatic import.
      this(parentShell, connectionStore, null);
   }

   public ConnectionDialog(final Shell parentShell, final ConnectionSource connectionStore, final String uri) {
      super(parentShell);

      // With block-on-open, JFace's open() returns only after the dialog closes, so the caller can
      // read buildConnection, getNewConnections and isColorChanged right after open.
      setBlockOnOpen(true);

      // Modal to the whole application; closable, titled and resizable, with no minimize or
      // maximize buttons.
      setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);

      this.connectionStore = connectionStore;
      initialUri = uri;

      // The same platform test as macOrWindows, written negated; Linux and any other platform get
      // the asterisk.
      if (!Platform.isMac() && !Platform.isWindows()) {
         maskChar = '*';
      } else {
         maskChar = '\u25cf';
      }
   }

   @Override
   protected void configureShell(final Shell newShell) {
      super.configureShell(newShell);
   }

   /**
    * Open the connection dialog with the data from URI
    */
   protected void openConnection(final MongoConnectionInfo connection, final ConnectionUri uri) throws IllegalArgumentException {
      Logger.debug("ConnectionDialog opens: " + connection.describe());
      // resolveFolders runs before loadConnection because it may set the connection's parent id to
      // a resolved or new folder, and loadConnection then copies that parent id into connectionId.
      applyParsedUri(connection, uri);
   }

   protected void openDefault(final MongoConnectionInfo conn) throws IllegalArgumentException {
      // Uses ConnectionUri.defaultUri() as the URI, so the dialog is filled from the given
      // connection together with whatever folder path that URI carries.
      openConnection(conn, ConnectionUri.defaultUri());
   }

   /**
    * Overwrites the secrets held by the authentication and SSL panels.
    */
   public void clearSecrets() {
      // Overwrites, with spaces, the char arrays that the authentication panel's getPassword and
      // the SSL panel's getPassphrase return; cancelPressed calls this before closing.
      Arrays.fill(authPanel.getPassword(), ' ');
      Arrays.fill(sslPanel.getPassphrase(), ' ');
   }

   public MongoConnectionInfo buildConnection() {
      // Built from the dialog's fields, not from the widgets, so readFields must have run for the
      // result to show what the user entered. Each call returns a new object.
      final MongoConnectionInfo result = new MongoConnectionInfo();

      result.setParentId(connectionId);
      result.setName(connectionName);
      result.setConnectionStringFormat(serviceType);
      result.setConnectionType(connectionType);
      // Only the tag list of the current type is written; a standalone connection gets no read
      // preference tags from this method.
      switch (connectionType) {
         case REPLICA_SET:
            result.setReadPreferenceTags(replicaSetReadTags);
            break;
         case SHARDED_CLUSTER:
            result.setReadPreferenceTags(shardedReadTags);
            break;
         case DNS_SEEDLIST:
            result.setReadPreferenceTags(srvReadTags);
            break;
         default:
      }

      result.setStandaloneServer(standaloneServer);
      result.setServers(membersList);
      result.setReplicaSetMembers(shardedHosts);

      result.setSrvServer(seedlistServer);
      result.setReplicaSetName(replicaSetName);
      result.setSrvReplicaSetName(seedlistReplicaSetName);
      result.setSrvServiceName(srvServiceName);
      result.setReplicaSetReadPreference(readPref);
      result.setShardedClusterReadPreference(readPrefMode);
      result.setSrvReplicaSetReadPreference(srvReadPref);
      result.setReadOnly(readOnlyLock);
      result.setRetryWrites(retryWrites);
      result.setLoadBalanced(loadBalanced);

      // The authentication panel writes its own values into the result; it needs
      // authPanel.readFields to have run, which readFields does.
      authPanel.applyTo(result);

      result.setSshOptions(sslSettings);
      result.setUseSSL(sslPanel.isSslEnabled());
      result.setSslTlsPreference(sslPanel.getSslMode());
      result.setRootCACertPath(sslPanel.getCaFile());
      result.setAllowInvalidHostnames(sslPanel.isInvalidHostnameAllowed());
      result.setClientCertPath(sslPanel.getClientCertificate());
      result.setClientKey(sslPanel.getClientKey());

      // One flag covers all four secrets. Example: an empty auth password and passphrase with an
      // SSH password set still give true, so both setters below and setPasswordSaved are called
      // with true.
      boolean hasSecrets = authPanel.getPassword().length > 0
                           || sslSettings.getPassword().isSet()
                           || sslSettings.getPassphrase().isSet()
                           || sslPanel.getPassphrase().length > 0;
      result.setPasswordAndSave(authPanel.getPassword(), hasSecrets, false);
      result.setSslClientCertPasswordCharsEncrypted(sslPanel.getPassphrase(), hasSecrets, false);
      result.setPasswordSaved(hasSecrets);

      result.setLastTestTime(lastTestTime);
      result.applyProxyConfig(proxyConfig);

      result.setUseGlobalSecurityOptions(useGlobalSsh);
      result.setShellConfig(sshSettings);
      result.setShellVersion(clientSettings);
      result.setUseSshPassword(useSshPassword);
      result.setSshHost(sshHost);
      result.setSshPort(sshPort);
      result.setSshTunnelEnabled(sshTunnel);

      result.setUseGlobalConnectionOptions(useGlobalHistory);
      result.setToolsConnectOptions(historyLimit);
      result.setDumpTool(historyMaxSize);
      result.setRestoreTool(historyRetention);

      result.setMaxIdleTimeMS(maxIdleTime);
      result.setMaxPoolSize(maxPoolSize);
      result.setServerSelectionTimeoutMS(serverSelectionTimeout);
      result.setSocketTimeoutMS(socketTimeout);
      result.setConnectTimeoutMS(connectTimeout);
      result.setUseGlobalPageSize(useGlobalPageSize);
      result.setPageSize(pageSize);
      result.setLastTestTime(lastTestTime);
      result.setQuickConnectShortcut(clientSettingsId);

      // The color goes onto the result's secrets object rather than a direct setter, matching how
      // loadConnection reads it back.
      result.getSecrets().setColor(connectionColor);
      result.setHistorySetting(historyMode);

      result.setTagNameOrUri(tagNameOrUri);

      Logger.debug("ConnectionDialog returns: " + result.describe());
      return result;
   }

   public List<MongoConnectionInfo> getNewConnections() {
      // The live list, filled only by resolveFolders; callers see folders added by later imports
      // in the same dialog.
      return newConnections;
   }

   /**
    * Needs loadConnection to have run first: standaloneServer, proxyConfig, authSettings,
    * intelliShellSettings and sslSettings are used without null checks.
    */
   private void populateFields() {
      // common connections info
      nameText.setText(connectionName);
      connectionTypeSelector.select(connectionType);
      // Called directly with the selector's value so both stacks follow the loaded type;
      // onConnectionTypeChanged returns early when the type equals the one recorded as
      // currentSelection.
      onConnectionTypeChanged((ClusterType) connectionTypeSelector.getSelected());

      // standalone connection info
      serverText.setText(StringUtils.trimToEmpty(standaloneServer.getHost()));
      // Port 27017 becomes the text "27017"; the host goes through trimToEmpty, so a null host
      // shows as an empty field.
      portText.setText(Integer.toString(standaloneServer.getPort()));

      // replica set connections info
      membersViewer.setInput(membersList);
      // Inputs are set again because loadConnection replaces membersList and shardedHosts with new
      // list objects, and a viewer keeps showing the list it was last given.
      membersViewer.refresh(true);

      // sharded connections info
      hostsList.setInput(shardedHosts);
      hostsList.refresh(true);

      // seedList connections info
      if (!Strings.isNullOrEmpty(seedlistServer)) {
         seedlistText.setText(seedlistServer);
      }

      replicaSetNameText.setText(replicaSetName);
      seedlistReplicaSetText.setText(seedlistReplicaSetName);
      srvServiceNameText.setText(srvServiceName);

      readPrefSelector.select(readPref);
      // Each select is followed by fireChanged so change listeners, such as the tag-editor
      // visibility listener from createTagsEditor, react to the loaded value.
      readPrefSelector.fireChanged();
      seedlistReadPrefSelector.select(readPrefMode);
      seedlistReadPrefSelector.fireChanged();
      srvReadPrefSelector.select(srvReadPref);
      srvReadPrefSelector.fireChanged();

      // The read-only lock button exists only when the READ_ONLY_LOCK feature is present, hence
      // the null check.
      if (readOnlyLockButton != null) {
         readOnlyLockButton.setSelection(readOnlyLock);
      }

      retryWritesButton.setSelection(retryWrites);
      loadBalancedButton.setSelection(loadBalanced);

      authPanel.load(authSettings);

      sslPanel.load(intelliShellSettings);
      sshPanel.setConfig(sslSettings);

      // Matches the protocol to a combo item by its text; the combo holds exactly the items "HTTP"
      // and "SOCKS" set in createProxyPanel.
      switch (proxyConfig.getProtocol()) {
      case HTTP:
         proxyProtocolCombo.select(proxyProtocolCombo.indexOf("HTTP"));
         break;
      case SOCKS:
         proxyProtocolCombo.select(proxyProtocolCombo.indexOf("SOCKS"));
         break;
      default:
         proxyProtocolCombo.clearSelection();
         break;
      }

      proxyHostText.setText(proxyConfig.getHost());
      // A port of 0 or below shows as an empty field rather than the number, e.g. a default proxy
      // with port 0 shows nothing.
      proxyPortText.setText(proxyConfig.getPort() > 0 ? Integer.toString(proxyConfig.getPort()) : StringUtils.EMPTY);
      // Exactly one of the three radios ends up selected, because each branch sets the other two
      // to false explicitly.
      if (proxyConfig instanceof NoProxy) {
         proxyDirectButton.setSelection(true);
         proxyCustomButton.setSelection(false);
         proxyDefaultButton.setSelection(false);
      } else if (proxyConfig instanceof CustomProxy) {
         proxyCustomButton.setSelection(true);
         proxyDefaultButton.setSelection(false);
         proxyDirectButton.setSelection(false);
      } else {
         proxyDefaultButton.setSelection(true);
         proxyCustomButton.setSelection(false);
         proxyDirectButton.setSelection(false);
      }

      // Enables the custom-proxy fields only when the Custom radio was just selected above.
      updateProxyFields();

      // IntelliShell tab info
      useGlobalSshButton.setSelection(useGlobalSsh);
      // The panel is disabled while global settings are used, so it shows but cannot edit the
      // connection's own shell values.
      intelliShellPanel.setEnabled(!useGlobalSsh);
      intelliShellPanel.setShellConfig(sshSettings);
      intelliShellPanel.setSshPasswordUsed(useSshPassword);
      intelliShellPanel.setSshHost(sshHost);
      intelliShellPanel.setSshPort(sshPort);
      intelliShellPanel.setSshTunnel(sshTunnel);

      // MongoDB Tools tab info
      useGlobalHistoryButton.setSelection(useGlobalHistory);
      historyPanel.setEnabled(!useGlobalHistory);

      // With global tools settings the panel shows the application's bundled tools version instead
      // of the connection's own historyLimit; the dump and restore options below are shown either
      // way.
      if (useGlobalHistory) {
         historyPanel.setConnectOptions(AppSettings.getInstance().getBundledToolsVersionV2());
      } else {
         historyPanel.setConnectOptions(historyLimit);
      }
      historyPanel.setMongodumpOptions(historyMaxSize);
      historyPanel.setMongorestoreOptions(historyRetention);

      // advanced tab info
      maxIdleTimeText.setText(Integer.toString(maxIdleTime));
      maxPoolSizeText.setText(Integer.toString(maxPoolSize));
      serverSelectionTimeoutText.setText(Integer.toString(serverSelectionTimeout));
      socketTimeoutText.setText(Integer.toString(socketTimeout));
      connectTimeoutText.setText(Integer.toString(connectTimeout));

      // Only one radio is set to true and neither is cleared, which relies on both starting
      // unselected when the panel is first filled.
      if (useGlobalPageSize) {
         useGlobalPageSizeButton.setSelection(true);
      } else {
         customPageSizeButton.setSelection(true);
      }
      pageSizeText.setEnabled(!useGlobalPageSize);
      // Example: a stored pageSize of -1 with a global initial count of 50 shows "50"; a stored
      // 200 shows "200".
      pageSizeText.setText(Integer.toString(pageSize != -1
         ? pageSize : AppSettings.getInstance().getInitNumDocsInDocsView()));

      // A mode matching none of the three values selects no radio; ifPresent skips the step when
      // the history tab was not built.
      if (historyMode == HistorySetting.GLOBAL_DEFAULT) {
         globalHistoryButton.ifPresent(button -> button.setSelection(true));
      } else if (historyMode == HistorySetting.ALWAYS_ENABLED) {
         alwaysHistoryButton.ifPresent(button -> button.setSelection(true));
      } else if (historyMode == HistorySetting.NEVER_ENABLED) {
         neverHistoryButton.ifPresent(button -> button.setSelection(true));
      }
   }

   public void setConnectionColor(final Color connectionColor) {
      // The color is stored even when no toolbar exists; the toolbar, built only with the
      // CONNECTION_COLORING feature, is repainted only while WidgetUtils reports it as not
      // disposed.
      this.connectionColor = connectionColor;
      if (!WidgetUtils.isDisposed(colorToolBar)) {
         colorToolBar.setBackground(connectionColor);
      }
   }

   /**
    * Shared by openConnection and importUri: folders from the URI path are resolved first so
    * loadConnection picks up the folder as the parent id.
    */
   private void applyParsedUri(final MongoConnectionInfo connection, final ConnectionUri uri) {
      // resolve/create connection folder(s)
      resolveFolders(uri.getPath(), connection);
      // show
      loadConnection(connection);
   }

   /**
    * Walks the URI path, prefixed with "Local resources", from the outside in and matches each
    * segment to a known folder by name and parent id. The first segment that matches nothing, and
    * every segment after it, becomes a new folder group in newConnections, and the connection's
    * parent id ends at the innermost folder.
    */
   private void resolveFolders(final List<String> path, final MongoConnectionInfo conn) {
      // A null or empty path resolves nothing: the connection's parent id, the combo and the
      // folder list stay as they are.
      if (path == null || path.isEmpty()) {
         return;
      }

      // A copy is made so the caller's list is not changed by inserting the root name.
      var fullPath = new ArrayList<>(path);
      fullPath.add(0, "Local resources");
      boolean resolved = false;
      UUID parentId = null;
      int selectIdx = -1;
      // Example: path ["prod","eu"] becomes ["Local resources","prod","eu"]. If "Local resources"
      // and "prod" exist but "eu" does not under prod, a group named "eu" is created with prod's
      // id as parent.
      for (var name : fullPath) {
         resolved = false;
         for (int idx = 0; idx < folderNames.size(); idx++) {
            final ItemRecord item = folderNames.get(idx);
            final UUID itemPId = item.getParentId();
            final UUID itemId = item.getId();
            // The parent id must match as well, so two folders with the same name under different
            // parents are told apart; the first segment matches only a folder whose parent id is
            // null.
            if (item.getName().equals(name) && Objects.equals(parentId, itemPId)) {
               resolved = true;
               parentId = itemId;
               selectIdx = idx;
               conn.setParentId(itemId);
               break;
            }
         }
         // The new group's id becomes the parent for the next segment, so later segments are also
         // created as new groups under it.
         if (!resolved) {
            var tmp = new MongoConnectionInfo();
            tmp.setGroup(true);
            tmp.setName(name);
            // A root-level group that is not found gets the local tree's UUID as its parent rather
            // than null.
            tmp.setParentId(parentId == null ? ConnectionTreeManager.getLocalUuid() : parentId);
            newConnections.add(tmp);
            parentId = tmp.getId();
            conn.setParentId(tmp.getId());
         }
      }

      // After the loop, resolved reflects only the last segment: true means the whole path led to
      // an existing folder, false means at least the innermost folder is new.
      if (resolved) {
         //existing folder
         if (folderCombo != null) {
            // When the combo has more entries than folderNames, its entries sit one position
            // later, so the matched folderNames index is shifted by one. Example: match at index 2
            // with 6 combo entries and 5 folders selects entry 3.
            var idx = folderCombo.getItemCount() > folderNames.size()
               ? selectIdx + 1
               : selectIdx;
            folderCombo.select(idx);
            // Firing Selection by hand runs the combo's listeners, including updateSaveState,
            // which a programmatic select does not do on its own.
            folderCombo.notifyListeners(SWT.Selection, null);
         }
      } else {
         //new folder
         if (folderCombo != null) {
            // The new entry shows the full joined path, e.g. "Local resources / prod / eu", and is
            // selected as the last entry.
            folderCombo.add(String.join(" / ", fullPath));
            folderCombo.select(folderCombo.getItems().length - 1);
            // Only the innermost new group is added to folderNames, matching the single combo
            // entry just appended, so combo and list keep equal lengths.
            folderNames.add(newConnections.get(newConnections.size() - 1).toItemRecord());
            folderCombo.notifyListeners(SWT.Selection, null);
         } else {
            // Without a combo, every new group is added to folderNames so later lookups can find
            // them.
            folderNames.addAll(newConnections.stream().map(ItemMapper::toItemRecord).toList());
         }
      }
   }

   private void loadConnection(final MongoConnectionInfo connection) {
      // connectionId takes the loaded connection's parent id, that is its folder, and parentId
      // takes the connection's own id; okPressed, importUri and buildConnection rely on this
      // assignment.
      connectionId = connection.getParentId();
      connectionName = connection.getName();
      parentId = connection.getId();

      connectionType = connection.getConnectionType();
      serviceType = connection.getConnectionStringFormat();
      standaloneServer = connection.getStandaloneServer();

      // The lists are rebuilt from new ConnectOptions made from the connection's entries and
      // sorted, so that addMember and addHost, which keep them sorted, start from an ordered list.
      // Because these are new list objects, viewers must be given them again (see refreshAfterOpen).
      membersList = connection.getServers().stream().map(ConnectOptions::new).collect(Collectors.toList());
      Collections.sort(membersList);

      shardedHosts = connection.getShardedClusterServers().stream().map(ConnectOptions::new).collect(Collectors.toList());
      Collections.sort(shardedHosts);

      seedlistServer = connection.getSrvServer();
      replicaSetName = connection.getReplicaSetName();
      seedlistReplicaSetName = connection.getSrvReplicaSetName();
      srvServiceName = connection.getSrvServiceName();
      readPref = connection.getReplicaSetReadPreference();
      readPrefMode = connection.getShardedClusterReadPreference();
      srvReadPref = connection.getSrvReplicaSetReadPreference();
      readOnlyLock = connection.isReadOnly();

      // Only the tag list of the loaded type is replaced; the other two keep whatever they held
      // before, since the same list objects serve as viewer inputs.
      switch (connectionType) {
         case REPLICA_SET:
            replicaSetTags.clear();
            replicaSetTags.addAll(connection.getReadPreferenceTags());
            break;
         case SHARDED_CLUSTER:
            seedlistTags.clear();
            seedlistTags.addAll(connection.getReadPreferenceTags());
            break;
         case DNS_SEEDLIST:
            srvTags.clear();
            srvTags.addAll(connection.getReadPreferenceTags());
            break;
         default:
      }

      // The authentication, SSL and SSH settings are wrapped in new objects built from the
      // connection; populateFields later loads them into their panels.
      authSettings = new AuthSettings(connection);

      sslSettings = new SshConfig(connection.getSshSettings());
      intelliShellSettings = new ConnectionSettings(connection);

      proxyConfig = connection.buildProxyConfig();

      useGlobalSsh = connection.isUseGlobalSecurityOptions();
      clientSettings = connection.getShellVersion();
      sshSettings = connection.getShellConfig();
      sshHost = connection.getSshHost();
      // The SSH password flag is kept only when an SSH host is set; a stored true with a null or
      // empty host loads as false.
      useSshPassword = connection.isUseSshPassword() && !Strings.isNullOrEmpty(sshHost);
      sshPort = connection.getSshPort();
      sshTunnel = connection.isUseSSH();

      useGlobalHistory = connection.isUseGlobalConnectionOptions();
      historyLimit = connection.getToolsConnectOptions();
      historyMaxSize = connection.getMongodumpOptions();
      historyRetention = connection.getMongorestoreOptions();

      maxIdleTime = connection.getMaxIdleTimeMS();
      maxPoolSize = connection.getMaxPoolSize();
      serverSelectionTimeout = connection.getServerSelectionTimeoutMS();
      socketTimeout = connection.getSocketTimeoutMS();
      connectTimeout = connection.getConnectTimeoutMS();

      retryWrites = connection.isRetryWrites();
      loadBalanced = connection.isLoadBalanced();

      useGlobalPageSize = connection.isUseGlobalPageSize();
      pageSize = connection.getPageSize();
      lastTestTime = connection.getLastTestTime();

      tagNameOrUri = connection.getTagNameOrUri();

      clientSettingsId = connection.getQuickConnectShortcut();
      setConnectionColor(connection.getSecrets().getColor());

      // The loaded mode is saved twice: historyMode may be changed by readFields,
      // originalHistoryMode stays for the telemetry comparison.
      historyMode = connection.getHistorySetting();
      originalHistoryMode = historyMode;
   }

   /**
    * Copies the widgets into fields in a fixed order and throws at the first invalid value with a
    * message meant for the user; okPressed shows it through showError. Fields assigned before the
    * failing step keep their new values.
    */
   protected void readFields() throws Exception {
      // common connection info
      connectionName = nameText.getText().strip();
      connectionType = (ClusterType) connectionTypeSelector.getSelected();

      // Only the DNS seedlist type uses the SRV string format; the other three types use the
      // standard format.
      switch (connectionType) {
         case DNS_SEEDLIST:
            serviceType = ConnectionStringFormat.SRV;
            break;
         default:
            serviceType = ConnectionStringFormat.STANDARD;
      }

      // single server connection info
      if (ClusterType.STANDALONE.equals(connectionType)) {
         final HostName host = ConnectOptions.parseHost(serverText.getText());
         final Integer port = ConnectOptions.parsePort(portText.getText());
         if (host == null) {
            throw new Exception("Invalid server definition");
         }
         if (port == null) {
            // Example: a port text of "abc" gives the message "Invalid port number: 'abc'. Please
            // enter a number in valid port range [0-65535]".
            throw new Exception(String.format("Invalid port number: '%s'. Please enter a number in valid port range [0-65535]", portText.getText()));
         }
         standaloneServer = new ConnectOptions(host.getHost(), port);
      } else if (ClusterType.DNS_SEEDLIST.equals(connectionType)) {// seedlist connection
         // An absent placeholder value becomes the empty string, and a server made only of spaces
         // strips to empty and is rejected.
         seedlistServer = ((String) seedlistText.getValue().orElse(StringUtils.EMPTY)).strip();
         if (seedlistServer.isEmpty()) {
            throw new Exception("Invalid DNS Seedlist server definition");
         }
      } else if (ClusterType.REPLICA_SET.equals(connectionType)) {// replica set connection
         if (membersList.isEmpty()) {
            throw new Exception("No replica set members defined");
         }
      } else if (ClusterType.SHARDED_CLUSTER.equals(connectionType)) {
         if (shardedHosts.isEmpty()) {
            throw new Exception("No sharded clusters defined");
         }
      }

      // A combo entry that maps to no folder record sets connectionId to null.
      connectionId = selectedFolderId(folderCombo);

      replicaSetName = replicaSetNameText.getText().strip();
      seedlistReplicaSetName = seedlistReplicaSetText.getText().strip();
      srvServiceName = srvServiceNameText.getText().strip();
      readPref = (ReadPreference2) readPrefSelector.getSelected();
      // The tag lists are handed over as the same objects, so later edits in the tag editors also
      // show in these fields.
      replicaSetReadTags = replicaSetTags;

      readPrefMode = (ReadPreference2) seedlistReadPrefSelector.getSelected();
      shardedReadTags = seedlistTags;

      srvReadPref = (ReadPreference2) srvReadPrefSelector.getSelected();
      srvReadTags = srvTags;

      // The lock value is kept from loadConnection when the READ_ONLY_LOCK feature hides the
      // button.
      if (readOnlyLockButton != null) {
         readOnlyLock = readOnlyLockButton.getSelection();
      }
      retryWrites = retryWritesButton.getSelection();
      loadBalanced = loadBalancedButton.getSelection();

      // reset the last test time
      lastTestTime = null;

      // auth tab
      authPanel.readFields();
      // ssl tab
      sslPanel.readFields();
      // Each panel reads its own widgets; buildConnection later uses the panel getters and
      // sslSettings.
      sshPanel.readFields();

      // Exactly one radio is expected; with none selected, proxyConfig keeps its loaded value.
      if (proxyDefaultButton.getSelection()) {
         proxyConfig = new DefaultProxy();
      } else if (proxyCustomButton.getSelection()) {
         final ProxyProtocol protocol;
         switch (proxyProtocolCombo.getText()) {
            case "HTTP":
               protocol = ProxyProtocol.HTTP;
               break;
            case "SOCKS":
               protocol = ProxyProtocol.SOCKS;
               break;
            default:
               throw new Exception("No protocol selected");
         }

         final String host = proxyHostText.getText().strip();
         final int port;
         try {
            // Example: "8080" passes, while "0", "70000" or an empty field give "Invalid port
            // number"; the host text is stripped but not checked.
            port = Integer.valueOf(proxyPortText.getText().strip());
            if (port <= 0 || port > 65535) {
               throw new NumberFormatException();
            }
         } catch (final NumberFormatException e) {
            throw new Exception("Invalid port number");
         }

         proxyConfig = new CustomProxy(protocol, host, port);
      } else if (proxyDirectButton.getSelection()) {
         proxyConfig = new NoProxy();
      }

      // The shell settings are read from the panel even when global settings are chosen, so the
      // connection keeps its own values.
      useGlobalSsh = useGlobalSshButton.getSelection();
      clientSettings = intelliShellPanel.getShellVersion();
      sshSettings = intelliShellPanel.getShellConfig();
      useSshPassword = intelliShellPanel.isSshPasswordUsed();
      sshHost = intelliShellPanel.getSshHost();
      sshPort = intelliShellPanel.getSshPort();
      sshTunnel = intelliShellPanel.isSshTunnel();

      // Like the shell settings, the tool options are read even while global settings are chosen.
      useGlobalHistory = useGlobalHistoryButton.getSelection();
      historyLimit = historyPanel.getConnectOptions();
      historyMaxSize = historyPanel.getMongodumpOptions();
      historyRetention = historyPanel.getMongorestoreOptions();

      try {
         // The text is stripped first, so " 60000 " parses as 60000; "-1" throws "Cannot be
         // negative" and is reported as "Invalid Max connection idle time" with that cause.
         maxIdleTime = Integer.parseInt(maxIdleTimeText.getText().strip());
         if (maxIdleTime < 0){
            throw new NumberFormatException("Cannot be negative");
         }
      } catch (NumberFormatException e) {
         throw new Exception("Invalid Max connection idle time", e);
      }
      try {
         maxPoolSize = Integer.parseInt(maxPoolSizeText.getText().strip());
         if (maxPoolSize < 0){
            throw new NumberFormatException("Cannot be negative");
         }
      } catch (NumberFormatException e) {
         throw new Exception("Invalid Max connection pool size", e);
      }
      try {
         // Unlike the other four numbers, any integer is accepted here, including negatives.
         serverSelectionTimeout = Integer.parseInt(serverSelectionTimeoutText.getText().strip());
      } catch (NumberFormatException e) {
         throw new Exception("Invalid server selection timeout", e);
      }
      try {
         socketTimeout = Integer.parseInt(socketTimeoutText.getText().strip());
         if (socketTimeout < 0){
            throw new NumberFormatException("Cannot be negative");
         }
      } catch (NumberFormatException e) {
         throw new Exception("Invalid socket timeout", e);
      }
      try {
         connectTimeout = Integer.parseInt(connectTimeoutText.getText().strip());
         if (connectTimeout < 0){
            throw new NumberFormatException("Cannot be negative");
         }
      } catch (NumberFormatException e) {
         throw new Exception("Invalid connect timeout", e);
      }

      // A custom page size must be a positive integer: "0" and "-5" are rejected, and the text is
      // not stripped, so " 50" fails to parse.
      useGlobalPageSize = useGlobalPageSizeButton.getSelection();
      if (!useGlobalPageSize) {
         try {
            pageSize = Integer.parseInt(pageSizeText.getText());
            if (pageSize <= 0) {
               throw new NumberFormatException("Cannot be negative or zero");
            }
         } catch (NumberFormatException e) {
            throw new Exception("Invalid initial page size", e);
         }
      }

      // Checked in order global, always, never; with no radio selected, or no history tab,
      // historyMode keeps its loaded value.
      if (globalHistoryButton.map(Button::getSelection).orElse(false)) {
         historyMode = HistorySetting.GLOBAL_DEFAULT;
      } else if (alwaysHistoryButton.map(Button::getSelection).orElse(false)) {
         historyMode = HistorySetting.ALWAYS_ENABLED;
         // The telemetry event fires only on a change to always-enabled, not when the loaded mode
         // was already always-enabled.
         if (originalHistoryMode != HistorySetting.ALWAYS_ENABLED) {
            Telemetry.INSTANCE.logCollectionHistoryEnabledForSpecificConnection();
         }
      } else if (neverHistoryButton.map(Button::getSelection).orElse(false)) {
         historyMode = HistorySetting.NEVER_ENABLED;
      }
   }

   @Override
   protected Control createDialogArea(final Composite parent) {
      // Lays out a three-column header of name, color toolbar and folder above the tab folder,
      // then schedules the initial URI import when one was given.
      final Composite container = (Composite) super.createDialogArea(parent);
      // Minimum width is 700 on Linux, 550 elsewhere, with a height of 550.
      Point minSize = new Point(Platform.isLinux() ? 700 : 550, 550);
      Point maxSize = null;
      // on small monitors, limit the dialog height to the monitor height minus 200
      int mHeight = WidgetUtils.getMonitor(getShell()).getBounds().height;
      // Example: a 700-pixel-high monitor gives a height hint of 500 and lowers minSize.y to 500;
      // a 768-pixel monitor gives 568, which leaves minSize.y at 550.
      if (mHeight < 800) {
         maxSize = new Point(minSize.x, mHeight - 200);
         minSize.y = Math.min(minSize.y, maxSize.y);
      }
      GridDataBuilder b = GridDataBuilder
         .create()
         .align(SWT.FILL, SWT.FILL)
         .grab(true, true);
      if (maxSize != null) {
         b.sizeHint(maxSize);
      }
      container.setLayoutData(b.build());

      // Three columns hold label, field and the optional color toolbar; the tab folder below spans
      // all three.
      final GridLayout layout = GridLayoutBuilder
         .create()
         .margins(10, 0)
         .extendedMargins(0, 0, 10, 0)
         .spacing(5, 10)
         .numColumns(3)
         .equalWidth(false)
         .build();
      container.setLayout(layout);

      KeyBindings bindings = new KeyBindings();
      // Next- and previous-tab commands move through the tab folder with page traversal; the
      // bindings are installed on the container.
      bindings.onCommand(CommandId.MAIN_MENU_VIEW_NEXT_TAB).perform(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT));
      bindings.onCommand(CommandId.MAIN_MENU_VIEW_PREVIOUS_TAB).perform(() -> tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS));
      KeyListenerFactory.install(container, bindings);

      final Label nameLabel = new Label(container, SWT.NONE);
      nameLabel.setText("Connection name:");
      nameLabel.setLayoutData(GridDataBuilder.create().span(1, 1).build());

      nameText = (Text) WidgetFactory.TEXT.create(container);
      nameText.setLayoutData(
         GridDataBuilder
            .create()
            .align(SWT.FILL, SWT.CENTER)
            .grab(true, false)
            .span(AppInfo.hasFeature(EditionFeature.CONNECTION_COLORING) ? 1 : 2, 1)
            .build());
      nameText.setFocus();
      // Typing a name re-evaluates Save, since a blank name disables it.
      nameText.addModifyListener(event -> updateSaveState());

      if (AppInfo.hasFeature(EditionFeature.CONNECTION_COLORING)) {
         colorToolBar = (ToolBar) WidgetFactory.TOOLBAR.create(container);
         colorToolBar.setBackground(connectionColor);
         ToolItem colorButton = new ToolItem(colorToolBar, SWT.WRAP);
         colorButton.setImage(ColorMenus.getColorIcon());
         colorButton.setToolTipText("Set the default color for this connection");

         Menu colorMenu = new Menu(colorToolBar);
         // The second lambda supplies the color shown as current, falling back to the name field's
         // foreground while connectionColor is null; choosing a color also logs telemetry and
         // marks colorChanged.
         ColorMenus.fillColorMenu(colorMenu, (Consumer<Color>) color -> {
            Logger.debug("Color selected: " + color);
            Telemetry.INSTANCE.logColorCodeConnection();
            ConnectionDialog.this.colorChanged = true;
            setConnectionColor(color);
         }, () -> ConnectionDialog.this.connectionColor != null ? ConnectionDialog.this.connectionColor : nameText.getForeground(),
            "Default");

         // The feature check runs on every opening, so without the CONNECTION_COLORING feature the
         // menu is not shown. The menu opens just below the button, converted to display
         // coordinates.
         Runnable colorMenuShowRunnable = () -> {
            if (!AppInfo.checkFeature(getShell(), EditionFeature.CONNECTION_COLORING)) {
               return;
            }
            Rectangle bounds = colorButton.getBounds();
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            point = colorToolBar.toDisplay(point);
            colorMenu.setLocation(point.x, point.y);
            colorMenu.setVisible(true);
         };

         ToolBar workaround = colorToolBar;
         workaround.setMenu(colorMenu);
         // Setting doit to false stops the default context-menu popup, and the runnable opens the
         // menu at the button instead, so right-click and button press both show it in the same
         // place.
         workaround.addMenuDetectListener(event -> {
            event.doit = false;
            colorMenuShowRunnable.run();
         });

         colorButton.addSelectionListener(new RunnableSelectionAdapter(ConnectionDialog.this, colorMenuShowRunnable));

      }

      final Label folderLabel = new Label(container, SWT.NONE);
      folderLabel.setText("Connection folder:");
      folderLabel.setLayoutData(GridDataBuilder.create().span(1, 1).build());

      // The FolderSelector shares folderSelected with isSaveEnabled and takes the column span the
      // name field uses.
      folderCombo = new FolderSelector(container, folderSelected,
         AppInfo.hasFeature(EditionFeature.CONNECTION_COLORING) ? 1 : 2)
         .createCombo();

      // Changing the folder re-evaluates Save, which requires a folder entry to be selected.
      folderCombo.addListener(SWT.Selection, event -> ConnectionDialog.this.updateSaveState());

      tabFolder = new TabPanel(container, true);
      tabFolder.setLayoutData(
         GridDataBuilder
            .fill()
            .align(SWT.FILL, SWT.FILL)
            .grab(true, true)
            .span(3, 1)
            .build());

      serverTab = WidgetUtils.createPage(tabFolder, this::createConnectionTypePanel);
      tabFolder.addItemAtEnd("Server", serverTab);

      // The panels reach each other through suppliers because sslPanel and sshPanel are created
      // after authPanel; the lambdas read the fields only when called, after all tabs exist.
      authTab = WidgetUtils.createPage(tabFolder, composite -> authPanel =
         new AuthPanel(composite, () -> sslPanel, () -> authSettings));
      tabFolder.addItemAtEnd("Authentication", authTab);

      sslTab = WidgetUtils.createPage(tabFolder, composite -> sslPanel =
         new SslOptionsPanel(composite, () -> sshPanel.isTunnelEnabled(), () -> authPanel.getAuthMode()));
      tabFolder.addItemAtEnd("SSL", sslTab);

      sshTab = WidgetUtils.createPage(tabFolder, composite -> sshPanel =
         new AutoRefreshComposite(ConnectionDialog.this, composite));
      tabFolder.addItemAtEnd("SSH", sshTab);

      proxyTab = WidgetUtils.createPage(tabFolder, this::createProxyPanel);
      tabFolder.addItemAtEnd("Proxy", proxyTab);

      intelliShellTab = WidgetUtils.createPage(tabFolder, this::createIntelliShellPanel);
      tabFolder.addItemAtEnd("IntelliShell", intelliShellTab);

      mongoDbToolsTab = WidgetUtils.createPage(tabFolder, this::createMongoDbToolsPanel);
      tabFolder.addItemAtEnd("MongoDB Tools", mongoDbToolsTab);

      advancedTab = WidgetUtils.createPage(tabFolder, this::createAdvancedPanel);
      tabFolder.addItemAtEnd("Advanced", advancedTab);

      // The history tab and its radios are built only when history is available; otherwise the
      // three Optional fields stay empty.
      if (CollectionHistoryHelper.isHistoryAvailable()) {
         tabFolder.addItemAtEnd("Collection History", createHistoryPanel(tabFolder));
      }

      if (!Strings.isNullOrEmpty(initialUri)) {
         // Deferred with asyncExec so the import runs after the current UI work; the disposed
         // check skips it when the dialog has closed by then.
         container.getDisplay().asyncExec(() -> {
            if (container.isDisposed()) {
               return;
            }
            // Failures show their own message because showMessage is true; only a success shows
            // the confirmation.
            if (importUri(initialUri, true)) {
               Dialogs.showInfo(getShell(), "New Connection", "Your connection has been successfully auto-configured.");
            }
         });
      }

      return container;
   }

   public boolean isSaveEnabled() {
      // Also updates the shared folderSelected flag as a side effect, so any call refreshes the
      // FolderSelector's view of it.
      var selected = findFolder(folderCombo);
      folderSelected.set(selected == null || !selected.isFolder());
      // Example: a non-folder entry selected and name "Prod" gives false; a folder entry selected
      // and name "  " also gives false.
      return !folderSelected.get() && !StringUtils.isBlank(nameText.getText());
   }

   /**
    * Called from the name and folder listeners; skipped while the Save button is reported
    * disposed.
    */
   private void updateSaveState() {
      if (!WidgetUtils.isDisposed(saveButton)) {
         saveButton.setEnabled(isSaveEnabled());
      }
   }

   @Override
   public void create() {
      super.create();
      Point s = getShell().getSize();
      // Adds 15 pixels times the display scale to the computed height, e.g. a scale of 1.5 adds
      // Math.round(22.5) = 23.
      getShell().setSize(s.x, s.y + (int) Math.round(15.0 * WidgetUtils.getScaleX()));
      // The Server tab is always the one shown first.
      tabFolder.setSelection(0);
   }

   @Override
   protected void refreshAfterOpen() {
      membersViewer.setInput(membersList);
      hostsList.setInput(shardedHosts);
      populateFields();

      // The combo items are rebuilt from folderNames and the connection's folder preselected; an
      // unknown folder leaves nothing selected.
      selectFolder(folderCombo, connectionStore.getFolderFor(connectionId));

      // The info and note labels start enabled only with the Custom proxy radio selected.
      final boolean proxyEnabled = proxyCustomButton.getSelection();
      if (proxyNoteLabel != null) {
         proxyNoteLabel.setText("Please note that HTTP proxy configuration will not enable "
            + AppInfo.getName()
            + "'s IntelliShell to connect through the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.");
         proxyNoteLabel.setEnabled(proxyEnabled);
      }

      proxyInfoLabel.setEnabled(proxyEnabled);
   }

   @Override
   protected void createButtonsForButtonBar(final Composite parent) {
      parent.setLayoutData(GridDataBuilder
                              .fill()
                              .align(SWT.FILL, SWT.CENTER)
                              .grab(true, false)
                              .build());

      // Test Connection does not close the dialog. Both it and Save pass true as the default flag,
      // and Save, created later, becomes the shell's default button.
      testConnectionButton = createButton(parent, IDialogConstants.NO_ID, "&Test Connection", true);
      testConnectionButton.addSelectionListener(new TestConnectionListener(this));
      // A grabbing empty label pushes Save and Cancel to the right edge of the button bar.
      new Label(parent, SWT.NONE).setLayoutData(GridDataBuilder
                                                   .fill()
                                                   .align(SWT.FILL, SWT.CENTER)
                                                   .grab(true, false)
                                                   .build());
      GridLayout layout = ((GridLayout) parent.getLayout());
      // JFace's createButton adds a column for each button it makes, but not for this label, so
      // one column is added here by hand.
      layout.numColumns++;
      layout.makeColumnsEqualWidth = false;
      saveButton = createButton(parent, IDialogConstants.OK_ID, "&Save", true);
      saveButton.setToolTipText("CTRL + Enter or Cmd + Enter");
      createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
   }

   @Override
   protected void cancelPressed() {
      if (connectionStore.hasPreviousStep()) {
         connectionStore.goToPreviousStep();
         updateButtons(true);
         setTypeControlsEnabled(true);
      } else {
         clearSecrets();
         super.cancelPressed();
      }
   }

   @Override
   protected void okPressed() {
      // An invalid field shows its error and keeps the dialog open, leaving the user's input in
      // place.
      try {
         readFields();
      } catch (final Exception e) {
         showError(e);
         return;
      }
      // After validation, the caller's condition and then the duplicate check, against the
      // connection and folder ids and the name, can each stop the close; the dialog closes only
      // when both pass.
      if (okCondition != null && !((Boolean) okCondition.get())) {
         return;
      }

      //check for duplicate
      if (ConnectionManager.getInstance().handleDuplicate(connectionId, parentId, connectionName, getShell())) {
         return;
      }

      // The dialog closes with OK only after every check above has passed.
      super.okPressed();
   }

   /**
    * Parses the URI through the connection store and loads it into the dialog. On any exception it
    * logs, optionally shows an information box with the exception message, and returns false,
    * leaving the fields as they were.
    */
   final boolean importUri(final String uri, final boolean showMessage) {
      try {
         final var s = uri.strip();
         // The returned pair holds the parsed connection as key and the ConnectionUri, with its
         // folder path, as value.
         final var pair = connectionStore.parseUri(s);
         final MongoConnectionInfo connection = (MongoConnectionInfo) pair.getKey();
         //override parent id and tag setting
         connection.setId(parentId);
         // The parsed connection takes this dialog's own id and tag value, so importing into an
         // open dialog keeps the identity of the entry being edited.
         connection.setTagNameOrUri(tagNameOrUri);
         connection.initialize();
         if (Strings.isNullOrEmpty(connection.getName())) {
            //keep user's given name
            connection.setName(nameText.getText().strip());
         }
         // The folder path from the URI is resolved before the fields are reloaded, and
         // populateFields then pushes everything into the widgets.
         applyParsedUri((MongoConnectionInfo) pair.getKey(), (ConnectionUri) pair.getValue());
         populateFields();
         return true;
      } catch (final Exception e) {
         Logger.debug(e, "Failed to import URI {0}", uri);
         if (showMessage) {
            MessageDialog.openInformation(
               getShell(),
               "Failed to import the URI",
               "Failed to import the URI.\n" + e.getMessage());
         }
         return false;
      }
   }

   /**
    * Builds the Server tab: the type selector, the two stacks of type-specific panels, the
    * optional read-only lock, a vertical filler and the URI import and export buttons.
    */
   private Composite createConnectionTypePanel(Composite composite) {
      Composite container = new Composite(composite, SWT.NONE);
      container.setLayout(GridLayoutBuilder.create()
                             .numColumns(4)
                             .equalWidth(false)
                             .margins(10, 10)
                             .spacing(10, 5)
                             .extendedMargins(0, 0, 0, 0)
                             .build());
      new Label(container, SWT.NONE).setText("Connection Type:");

      // Lists every ClusterType with its description text, starting at standalone.
      connectionTypeSelector = new AuthModeCombo(
         container,
         Arrays.asList(ClusterType.values()),
         ClusterType.STANDALONE,
         (Function<ClusterType, String>) ClusterType::getDescription);
      connectionTypeSelector.setLayoutData(GridDataBuilder.fill()
                                              .align(SWT.FILL, SWT.CENTER)
                                              .grab(true, false)
                                              .span(3, 1)
                                              .build());
      connectionTypeSelector.addChangeListener((Consumer<ClusterType>) ConnectionDialog.this::onConnectionTypeChanged);
      // The current selection is recorded under "currentSelection" so onConnectionTypeChanged can
      // skip repeat events for the same type.
      connectionTypeSelector.setData("currentSelection", connectionTypeSelector.getSelected());

      WidgetUtils.addSpacer(container, new Point(4, 1), new Point(0, 5));

      typeStack = new Composite(container, SWT.NONE);
      typeStack.setLayoutData(GridDataBuilder.fill()
                                 .span(4, 1)
                                 .indent(0, 5)
                                 .grab(true, false)
                                 .build());

      standaloneGroup = createStandalonePanel(typeStack);
      replicaSetGroup = createReplicaSetPanel(typeStack);
      shardedGroup = createShardedPanel(typeStack);
      seedlistGroup = createSeedlistPanel(typeStack);
      StackLayout stackLayout = new StackLayout();
      stackLayout.topControl = standaloneGroup;
      // The stack starts on the standalone panel, matching the selector's initial value.
      typeStack.setLayout(stackLayout);

      detailsStack = new Composite(container, SWT.NONE);
      detailsStack.setLayoutData(GridDataBuilder.fill()
                                    .span(4, 1)
                                    .indent(0, 5)
                                    .grab(true, false)
                                    .build());

      standalonePanel = new Composite(detailsStack, SWT.NONE);

      replicaSetDetails = createReplicaSetDetails(detailsStack);
      shardedDetails = createShardedDetails(detailsStack);
      seedlistDetails = createSeedlistDetails(detailsStack);
      StackLayout detailsLayout = new StackLayout();
      detailsLayout.topControl = standalonePanel;
      detailsStack.setLayout(detailsLayout);

      // The lock checkbox exists only with the READ_ONLY_LOCK feature; populateFields and
      // readFields check it for null.
      if (AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK)) {
         WidgetUtils.addSpacer(container, new Point(4, 1), new Point(0, 5));

         var lockComp = new Composite(container, SWT.NONE);
         lockComp.setLayout(GridLayoutBuilder.noMargins().equalWidth(false).numColumns(2).build());
         lockComp.setLayoutData(GridDataBuilder.fill()
                                   .span(3, 1)
                                   .grab(true, false)
                                   .build());

         readOnlyLockButton = new Button(lockComp, SWT.CHECK);
         readOnlyLockButton.setText("Read-Only Lock");
         WidgetUtils.addHelpText(lockComp, "Enable the read-only lock by default for results shown from this connection. "
            + "Note this will make the results read-only within " + AppInfo.getName() + ", "
            + "it will not affect MongoDB user permissions or roles or the state of the data on the server.");
      }

      // An empty composite that grabs the spare vertical space, pushing the URI buttons to the
      // bottom of the tab.
      new Composite(container, SWT.NONE).setLayoutData(GridDataBuilder
                                                          .fill()
                                                          .grab(true, true)
                                                          .span(4, 1)
                                                          .hint(0, 0)
                                                          .build());

      WidgetUtils.addSpacer(container, new Point(4, 1));

      Composite buttonComp = new Composite(container, SWT.NONE);
      buttonComp.setLayoutData(GridDataBuilder.fill().span(4, 1).indent(0, 5).grab(true, false).build());
      buttonComp.setLayout(GridLayoutBuilder.create()
                              .numColumns(2)
                              .equalWidth(false)
                              .margins(0, 0)
                              .spacing(15, 5)
                              .extendedMargins(0, 0, 0, 0)
                              .build());
      Button fromUriButton = new Button(buttonComp, SWT.PUSH);
      setButtonLayoutData(fromUriButton);
      fromUriButton.setText("&From URI...");
      // Tags the button with a component id under a fixed data key, so other code can find it by
      // that id.
      fromUriButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_FROM_URI_BUTTON");
      fromUriButton.addSelectionListener(new ImportUriSelectionAdapter(ConnectionDialog.this));

      Link fromUriHelp = new Link(buttonComp, SWT.WRAP);
      fromUriHelp.setLayoutData(GridDataBuilder.fill()
                                   .align(SWT.FILL, SWT.CENTER)
                                   .grab(true, false)
                                   .span(1, 1)
                                   .build());
      fromUriHelp.setText("Use this option to import connection details from a connection string / URI");

      Button toUriButton = new Button(buttonComp, SWT.PUSH);
      setButtonLayoutData(toUriButton);
      toUriButton.setText("To &URI...");
      toUriButton.setData("@@_3T_COMPONENT_ID_@@", "NEW_CONNECTION_TO_URI_BUTTON");
      toUriButton.addSelectionListener(new ToUriListener(ConnectionDialog.this));

      Link toUriHelp = new Link(buttonComp, SWT.WRAP);
      toUriHelp.setLayoutData(GridDataBuilder.fill()
                                 .align(SWT.FILL, SWT.CENTER)
                                 .grab(true, false)
                                 .span(1, 1)
                                 .build());
      toUriHelp.setText("Use this option to export complete connection details to a connection string / URI");

      return container;
   }

   private Composite createIntelliShellPanel(final Composite parent) {
      // Builds the IntelliShell tab: a global-settings checkbox above the shell panel, whose
      // listener handles the panel's enabled state.
      final Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(GridLayoutBuilder
                             .create()
                             .margins(10, 10)
                             .spacing(10, 10)
                             .build());

      useGlobalSshButton = new Button(container, SWT.CHECK);
      useGlobalSshButton.setText("Use global settings");
      useGlobalSshButton.addSelectionListener(new GlobalSslListener(ConnectionDialog.this));

      intelliShellPanel = new IntelliShellPanel(container);

      return container;
   }

   private Composite createMongoDbToolsPanel(final Composite parent) {
      // Builds the MongoDB Tools tab with the same pattern: a global-settings checkbox above the
      // tools panel.
      final Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(GridLayoutBuilder
                             .create()
                             .margins(10, 10)
                             .spacing(10, 10)
                             .build());
      useGlobalHistoryButton = new Button(container, SWT.CHECK);
      useGlobalHistoryButton.setText("Use global settings");
      useGlobalHistoryButton.addSelectionListener(new ToggleEnabledListener(ConnectionDialog.this));

      historyPanel = new DatabaseToolsWidget(container);
      return container;
   }

   /**
    * Switches both stacks to the pair of panels for the type and lays them out so the new top
    * controls show.
    */
   private void onConnectionTypeChanged(final ClusterType type) {
      final StackLayout stack = (StackLayout) typeStack.getLayout();
      final StackLayout details = (StackLayout) detailsStack.getLayout();

      // Enum values are compared by identity with the recorded selection; the same type twice in a
      // row changes nothing.
      if (type == connectionTypeSelector.getData("currentSelection")) {
         return;
      }
      connectionTypeSelector.setData("currentSelection", type);

      switch (type) {
         case REPLICA_SET:
            stack.topControl = replicaSetGroup;
            details.topControl = replicaSetDetails;
            break;
         case SHARDED_CLUSTER:
            stack.topControl = shardedGroup;
            details.topControl = shardedDetails;
            break;
         case DNS_SEEDLIST:
            stack.topControl = seedlistGroup;
            details.topControl = seedlistDetails;
            break;
         case STANDALONE:
            stack.topControl = standaloneGroup;
            details.topControl = standalonePanel;
      }
      // Setting topControl alone does not redraw; layout() is needed for each stack to show its
      // new top child.
      typeStack.layout();
      detailsStack.layout();
   }

   private Composite createStandalonePanel(final Composite parent) {
      // One row of four columns: server label, growing server field, port label and port field.
      final Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(GridLayoutBuilder
                             .noMargins()
                             .numColumns(4)
                             .spacing(10, 5)
                             .build());

      Label hostLabel = new Label(container, SWT.NONE);
      hostLabel.setText("Server:");
      hostLabel.setLayoutData(GridDataBuilder
                                 .fill()
                                 .align(SWT.FILL, SWT.CENTER)
                                 .build());

      serverText = new Text(container, SWT.BORDER);
      serverText.setLayoutData(GridDataBuilder
                                  .fill()
                                  .align(SWT.FILL, SWT.CENTER)
                                  .grab(true, false)
                                  .build());

      Label portLabel = new Label(container, SWT.NONE);
      portLabel.setText("Port:");
      portLabel.setLayoutData(GridDataBuilder
                                 .fill()
                                 .align(SWT.FILL, SWT.CENTER)
                                 .build());

      portText = new Text(container, SWT.BORDER);
      portText.setLayoutData(GridDataBuilder
                                .fill()
                                .align(SWT.FILL, SWT.CENTER)
                                .build());

      // Five characters fit the highest port, 65535; readFields still checks the range.
      portText.setTextLimit(5);

      return container;
   }

   /**
    * Builds the replica set member list with its Add, Remove, Discover and Edit buttons.
    */
   private Composite createReplicaSetPanel(final Composite parent) {
      final Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(GridLayoutBuilder
                             .noMargins()
                             .numColumns(4)
                             .spacing(10, 5)
                             .build());
      Composite labels = new Composite(container, SWT.NONE);
      labels.setLayout(GridLayoutBuilder.noMargins()
                          .margins(0, 5)
                          .build());
      labels.setLayoutData(GridDataBuilder.fill()
                              .span(1, 2)
                              .build());
      Label membersLabel = new Label(labels, SWT.NONE);
      membersLabel.setText("Members:");
      Label typeLabel = new Label(labels, SWT.NONE);
      typeLabel.setText("Connection Type:");
      // The second label is created invisible; it holds its place in the label column without
      // showing text.
      typeLabel.setVisible(false);

      Composite fields = new Composite(container, SWT.NONE);
      fields.setLayoutData(GridDataBuilder
                              .fill()
                              .grab(true, true)
                              .span(3, 3)
                              .build());
      fields.setLayout(GridLayoutBuilder
                                 .noMargins()
                                 .numColumns(3)
                                 .spacing(10, 5)
                                 .build());

      membersViewer = new ListViewer(fields, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
      membersViewer.getList().setLayoutData(GridDataBuilder
                                               .fill()
                                               .align(SWT.FILL, SWT.FILL)
                                               .grab(true, true)
                                               .span(2, 4)
                                               .build());
      membersViewer.setContentProvider(new ArrayContentProvider());
      membersViewer.setLabelProvider(new MemberLabelProvider(ConnectionDialog.this));
      // The comparator sorts only the displayed order; membersList itself is sorted by addMember
      // and the Collections.sort calls.
      membersViewer.setComparator(new ViewerComparator());

      // A double-click or Enter edits only when exactly one member is selected.
      membersViewer.addOpenListener(openEvent -> {
         final IStructuredSelection selected = (IStructuredSelection) membersViewer.getSelection();
         if (selected.size() != 1) {
            return;
         }
         editMember(selected);
      });

      addMemberButton = new Button(fields, SWT.PUSH);
      addMemberButton.setLayoutData(GridDataBuilder
                                       .fill()
                                       .align(SWT.FILL, SWT.TOP)
                                       .grab(false, false)
                                       .build());
      addMemberButton.setText("&Add...");
      addMemberButton.addSelectionListener(new AddMemberListener(ConnectionDialog.this));

      removeMemberButton = new Button(fields, SWT.PUSH);
      removeMemberButton.setLayoutData(GridDataBuilder
                                          .fill()
                                          .align(SWT.FILL, SWT.TOP)
                                          .grab(false, false)
                                          .build());
      removeMemberButton.setText("&Remove");
      removeMemberButton.addSelectionListener(new RemoveMemberListener(ConnectionDialog.this));

      discoverButton = new Button(fields, SWT.PUSH);
      discoverButton.setLayoutData(GridDataBuilder
                                      .fill()
                                      .align(SWT.FILL, SWT.TOP)
                                      .grab(false, false)
                                      .build());
      discoverButton.setText("&Discover");
      discoverButton.addSelectionListener(new DiscoverListener(ConnectionDialog.this));

      editMemberButton = new Button(fields, SWT.PUSH);
      editMemberButton.setLayoutData(GridDataBuilder
                                        .fill()
                                        .align(SWT.FILL, SWT.TOP)
                                        .grab(false, false)
                                        .build());
      editMemberButton.setText("&Edit");
      editMemberButton.addSelectionListener(new EditSelectionListener(ConnectionDialog.this));

      return container;
   }

   /**
    * Builds the sharded cluster host list with Add, Remove and Edit buttons, in the same layout as
    * the replica set panel.
    */
   private Composite createShardedPanel(final Composite parent) {
      final Composite container = new Composite(parent, SWT.NONE);
      container.setLayout(GridLayoutBuilder
                             .noMargins()
                             .numColumns(4)
                             .spacing(10, 5)
                             .build());
      Composite labels = new Composite(container, SWT.NONE);
      labels.setLayout(GridLayoutBuilder.noMargins()
                          .margins(0, 5)
                          .build());
      labels.setLayoutData(GridDataBuilder.fill()
                              .span(1, 2)
                              .build());
      Label hostsLabel = new Label(labels, SWT.NONE);
      hostsLabel.setText("Hosts:");
      Label typeLabel = new Label(labels, SWT.NONE);
      typeLabel.setText("Connection Type:");
      typeLabel.setVisible(false);

      Composite fields = new Composite(container, SWT.NONE);
      fields.setLayoutData(GridDataBuilder
                              .fill()
                              .grab(true, true)
                              .span(3, 3)
                              .build());
      fields.setLayout(GridLayoutBuilder
                                 .noMargins()
                                 .numColumns(3)
                                 .spacing(10, 5)
                                 .build());

      hostsList = new ListViewer(fields, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
      hostsList.getList().setLayoutData(GridDataBuilder
                                           .fill()
                                           .align(SWT.FILL, SWT.FILL)
                                           .grab(true, true)
                                           .span(2, 3)
                                           .build());
      hostsList.setContentProvider(new ArrayContentProvider());
      hostsList.setLabelProvider(new HostLabelProvider(ConnectionDialog.this));
      hostsList.setComparator(new ViewerComparator());

      // Like the member list, opening edits only a single selected host.
      hostsList.addOpenListener(openEvent -> {
         final IStructuredSelection selected = (IStructuredSelection) hostsList.getSelection();
         if (selected.size() != 1) {
            return;
         }
         editHost(selected);
      });

      addHostButton = new Button(fields, SWT.PUSH);
      addHostButton.setLayoutData(GridDataBuilder
                                     .fill()
                                     .align(SWT.FILL, SWT.TOP)
                                     .grab(false, false)
                                     .build());
      addHostButton.setText("&Add...");
      addHostButton.addSelectionListener(new AddHostListener(ConnectionDialog.this));

      removeHostButton = new Button(fields, SWT.PUSH);
      removeHostButton.setLayoutData(GridDataBuilder
                                        .fill()
                                        .align(SWT.FILL, SWT.TOP)
                                        .grab(false, false)
                                        .build());
      removeHostButton.setText("&Remove");
      removeHostButton.addSelectionListener(new RemoveHostListener(ConnectionDialog.this));

      editHostButton = new Button(fields, SWT.PUSH);
      editHostButton.setLayoutData(GridDataBuilder
                                      .fill()
                                      .align(SWT.FILL, SWT.TOP)
                                      .grab(false, false)
                                      .build());
      editHostButton.setText("&Edit");
      editHostButton.addSelectionListener(new SingleSelectionListener(ConnectionDialog.this));

      return container;
   }

   /**
    * Opens the member editor for the selected host and applies a changed value only when it is not
    * already in the list.
    */
   final void editHost(final IStructuredSelection selected) {
      final MemberEditDialog memberDialog = new MemberEditDialog(getShell());
      memberDialog.setDialogTitle("Edit Host");
      final ConnectOptions existingMember = (ConnectOptions) selected.getFirstElement();
      memberDialog.setMember(existingMember);
      final int memberRes = memberDialog.open();
      final ConnectOptions newMember = memberDialog.getMember();
      // Result 0 is the OK code of JFace dialogs; an unchanged text, compared through toString,
      // skips the update.
      if (0 == memberRes && !newMember.toString().equals(existingMember.toString())) {
         // The new host is added before the old one is removed, so a collision leaves the list as
         // it was. Example: editing "a:27017" to "b:27017" while "b:27017" exists only shows the
         // message.
         if (addHost(newMember)) {
            shardedHosts.remove(existingMember);
         } else {
            MessageDialog.openInformation(getShell(), "Edit Host",
                    String.format("The server '%s' is in your list already. The edit was ignored.", newMember.toString()));
         }
         hostsList.refresh();
      }
   }

   /**
    * Same flow as editHost, applied to replica set members and membersList.
    */
   final void editMember(final IStructuredSelection selected) {
      final MemberEditDialog memberDialog = new MemberEditDialog(getShell());
      memberDialog.setDialogTitle("Edit Member");
      final ConnectOptions existingMember = (ConnectOptions) selected.getFirstElement();
      memberDialog.setMember(existingMember);
      final int memberRes = memberDialog.open();
      final ConnectOptions newMember = memberDialog.getMember();
      if (0 == memberRes && !newMember.toString().equals(existingMember.toString())) {
         // Like editHost, the old member is removed only after the new one was added, so a
         // duplicate never loses the existing entry.
         if (addMember(newMember)) {
            membersList.remove(existingMember);
         } else {
            MessageDialog.openInformation(getShell(), "Edit Member",
                    String.format("The server '%s' is in your list already. The edit was ignored.", newMember.toString()));
         }
         membersViewer.refresh();
      }
   }

   /**
    * Two columns: server label and field, then an invisible label under the server label so the
    * help link lines up under the field.
    */
   private Composite createSeedlistPanel(final Composite parent) {
      final Composite fields = new Composite(parent, SWT.NONE);
      fields.setLayout(GridLayoutBuilder
                          .noMargins()
                          .numColumns(2)
                          .spacing(10, 5)
                          .build());

      final Label endPointsLabel = new Label(fields, SWT.NONE);
      endPointsLabel.setText("Server:");

      seedlistText = new PlaceholderTextField(fields, "test.example.com");
      seedlistText.setLayoutData(GridDataBuilder
                                    .fill()
                                    .grab(true, false)
                                    .build());

      Label notice = new Label(fields, SWT.NONE);
      notice.setVisible(false);
      Link linkText = new Link(fields, SWT.NONE);
      linkText.setLayoutData(GridDataBuilder
                                .fill()
                                .grab(true, false)
                                .build());
      // The link text carries an anchor built from the seedlist help URL; its selection is handled
      // by SeedlistLinkListener.
      linkText.setText(String.format(
              "Enter the MongoDB %s server name you want to use.", DocUrls.SEEDLIST_HELP.toLink("DNS Seedlist (mongo+srv connections)")
      ));
      linkText.addSelectionListener(new SeedlistLinkListener(ConnectionDialog.this));

      return fields;
   }

   /**
    * Assigns the field and returns it; createConnectionTypePanel assigns the same object again.
    */
   private Composite createReplicaSetDetails(final Composite parent) {
      replicaSetDetails = new Composite(parent, SWT.NONE);
      replicaSetDetails.setLayout(GridLayoutBuilder
                                     .noMargins()
                                     .numColumns(4)
                                     .extendedMargins(0, 0, 0, 0)
                                     .build());
      replicaSetDetails.setLayoutData(GridDataBuilder
                                         .fill()
                                         .span(4, 1)
                                         .grab(true, false)
                                         .build());

      WidgetUtils.addSpacer(replicaSetDetails, new Point(4, 1), new Point(0, 5));

      final Label rsLabel = new Label(replicaSetDetails, SWT.NONE);
      rsLabel.setText("Replica Set Name:");

      replicaSetNameText = new Text(replicaSetDetails, SWT.BORDER);
      replicaSetNameText.setLayoutData(GridDataBuilder
                                          .fill()
                                          .span(3, 1)
                                          .grab(true, false)
                                          .build());

      final Label readPrefLabel = new Label(replicaSetDetails, SWT.NONE);
      readPrefLabel.setText("Read Preference:");

      Composite readPrefFields = new Composite(replicaSetDetails, SWT.NONE);
      readPrefFields.setLayoutData(GridDataBuilder
                                      .fill()
                                      .span(3, 1)
                                      .grab(true, false)
                                      .build());
      readPrefFields.setLayout(GridLayoutBuilder
                                  .noMargins()
                                  .numColumns(3)
                                  .spacing(10, 5)
                                  .margins(0, 0)
                                  .build());

      readPrefSelector = new AuthModeCombo(
              readPrefFields,
              Arrays.asList(ReadPreference2.values()),
              ReadPreference2.DEFAULT,
              (Function<ReadPreference2, String>) ReadPreference2::toString
      );
      readPrefSelector.setLayoutData(GridDataBuilder
                                        .fill()
                                        .align(SWT.FILL, SWT.CENTER)
                                        .grab(true, false)
                                        .span(3, 1)
                                        .build());
      readPrefSelector.setData("prevSelection", readPrefSelector.getSelected());

      // The tag editor works on replicaSetTags and is driven by this panel's read preference
      // combo.
      createTagsEditor(replicaSetDetails, readPrefSelector, replicaSetTags);

      return replicaSetDetails;
   }

   /**
    * Builds the sharded-cluster details: the read preference combo and its tag editor, without a
    * replica set name row.
    */
   private Composite createShardedDetails(final Composite parent) {
      shardedDetails = new Composite(parent, SWT.NONE);
      shardedDetails.setLayout(GridLayoutBuilder
                                  .noMargins()
                                  .numColumns(4)
                                  .extendedMargins(0, 0, 0, 0)
                                  .build());
      shardedDetails.setLayoutData(GridDataBuilder
                                      .fill()
                                      .span(4, 1)
                                      .grab(true, false)
                                      .build());

      WidgetUtils.addSpacer(shardedDetails, new Point(4, 1), new Point(0, 5));

      final Label readPrefLabel = new Label(shardedDetails, SWT.NONE);
      readPrefLabel.setText("Read Preference:");

      Composite readPrefFields = new Composite(shardedDetails, SWT.NONE);
      readPrefFields.setLayoutData(GridDataBuilder
                                      .fill()
                                      .span(3, 1)
                                      .grab(true, false)
                                      .build());
      readPrefFields.setLayout(GridLayoutBuilder
                                  .noMargins()
                                  .numColumns(3)
                                  .spacing(10, 5)
                                  .margins(0, 0)
                                  .build());

      seedlistReadPrefSelector = new AuthModeCombo(
              readPrefFields,
              Arrays.asList(ReadPreference2.values()),
              ReadPreference2.DEFAULT,
              (Function<ReadPreference2, String>) ReadPreference2::toString
      );
      seedlistReadPrefSelector.setLayoutData(GridDataBuilder
                                                .fill()
                                                .align(SWT.FILL, SWT.CENTER)
                                                .grab(true, false)
                                                .span(3, 1)
                                                .build());
      seedlistReadPrefSelector.setData("prevSelection", seedlistReadPrefSelector.getSelected());

      // The sharded tag editor edits seedlistTags, which readFields hands to shardedReadTags.
      createTagsEditor(shardedDetails, seedlistReadPrefSelector, seedlistTags);

      return shardedDetails;
   }

   /**
    * Builds the DNS seedlist details: replica set name, read preference, optional SRV service name
    * and the tag editor.
    */
   private Composite createSeedlistDetails(final Composite parent) {
      seedlistDetails = new Composite(parent, SWT.NONE);
      seedlistDetails.setLayout(GridLayoutBuilder
                                   .noMargins()
                                   .numColumns(4)
                                   .extendedMargins(0, 0, 0, 0)
                                   .build());
      seedlistDetails.setLayoutData(GridDataBuilder
                                       .fill()
                                       .span(4, 1)
                                       .grab(true, false)
                                       .build());

      WidgetUtils.addSpacer(seedlistDetails, new Point(4, 1), new Point(0, 5));

      final Label rsLabel = new Label(seedlistDetails, SWT.NONE);
      rsLabel.setText("Replica Set Name:");

      seedlistReplicaSetText = new Text(seedlistDetails, SWT.BORDER);
      seedlistReplicaSetText.setLayoutData(GridDataBuilder
                                              .fill()
                                              .span(3, 1)
                                              .grab(true, false)
                                              .build());

      final Label readPrefLabel = new Label(seedlistDetails, SWT.NONE);
      readPrefLabel.setText("Read Preference:");

      Composite readPrefFields = new Composite(seedlistDetails, SWT.NONE);
      readPrefFields.setLayoutData(GridDataBuilder
                                      .fill()
                                      .span(3, 1)
                                      .grab(true, false)
                                      .build());
      readPrefFields.setLayout(GridLayoutBuilder
                                  .noMargins()
                                  .numColumns(3)
                                  .spacing(10, 5)
                                  .margins(0, 0)
                                  .build());

      new Label(seedlistDetails, SWT.NONE).setText("SRV Service Name (optional):");

      srvServiceNameText = new Text(seedlistDetails, SWT.BORDER);
      srvServiceNameText.setLayoutData(GridDataBuilder
                                          .fill()
                                          .span(3, 1)
                                          .grab(true, false)
                                          .build());

      // Created after the SRV row, but its parent is readPrefFields, so it sits in the Read
      // Preference row above the SRV service name.
      srvReadPrefSelector = new AuthModeCombo(
              readPrefFields,
              Arrays.asList(ReadPreference2.values()),
              ReadPreference2.DEFAULT,
              (Function<ReadPreference2, String>) ReadPreference2::toString
      );
      srvReadPrefSelector.setLayoutData(GridDataBuilder
                                           .fill()
                                           .align(SWT.FILL, SWT.CENTER)
                                           .grab(true, false)
                                           .span(3, 1)
                                           .build());
      srvReadPrefSelector.setData("prevSelection", srvReadPrefSelector.getSelected());

      createTagsEditor(seedlistDetails, srvReadPrefSelector, srvTags);

      return seedlistDetails;
   }

   /**
    * Builds a tag list editor bound to one shared list: the viewer shows the list, and the add,
    * remove, move and edit actions change it in place before refreshing.
    */
   private void createTagsEditor(final Composite parent, final AuthModeCombo modeCombo, final List<TagSet> tags) {
      final Composite tagsField = new Composite(parent, SWT.NONE);
      tagsField.setLayout(GridLayoutBuilder
                             .noMargins()
                             .numColumns(4)
                             .build());
      tagsField.setLayoutData(GridDataBuilder
                                 .fill()
                                 .span(4, 1)
                                 .grab(true, false)
                                 .build());
      // The whole tag section is hidden while the mode is PRIMARY and shown for every other mode,
      // both initially and on each change.
      tagsField.setVisible(modeCombo.getSelected() != ReadPreference2.PRIMARY);

      modeCombo.addChangeListener(readPref -> tagsField.setVisible(modeCombo.getSelected() != ReadPreference2.PRIMARY));

      final Label tagsLabel = new Label(tagsField, SWT.NONE);
      tagsLabel.setText("Read Preference Tags:");

      final Composite tagsFields = new Composite(tagsField, SWT.NONE);
      tagsFields.setLayoutData(GridDataBuilder
                                  .fill()
                                  .grab(true, true)
                                  .span(3, 4)
                                  .build());
      tagsFields.setLayout(GridLayoutBuilder
                              .noMargins()
                              .numColumns(3)
                              .spacing(10, 5)
                              .build());

      final ListViewer tagsViewer = new ListViewer(tagsFields, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
      tagsViewer.getList().setLayoutData(GridDataBuilder
                                            .fill()
                                            .align(SWT.FILL, SWT.FILL)
                                            .grab(true, true)
                                            .span(2, 4)
                                            .build());
      tagsViewer.setLabelProvider(new TagLabelProvider(ConnectionDialog.this));
      tagsViewer.setContentProvider(new ArrayContentProvider());
      // The viewer input is the given list itself, so changes made through the listeners show
      // after a refresh.
      tagsViewer.setInput(tags);

      // Editing on open needs exactly one selected TagSet; the viewer refreshes only when
      // editTagSet reports a change.
      tagsViewer.addOpenListener(openEvent -> {
                         final IStructuredSelection selected = (IStructuredSelection) tagsViewer.getSelection();
                         if (selected.size() != 1) {
                            return;
                         }
                         if (!(selected.getFirstElement() instanceof TagSet)) {
                            return;
                         }
                         if (editTagSet((TagSet) selected.getFirstElement(), tags)) {
                            tagsViewer.refresh();
                         }
                      }
      );

      final Button addTagButton = new Button(tagsFields, SWT.PUSH);
      addTagButton.setLayoutData(GridDataBuilder
                                    .fill()
                                    .align(SWT.FILL, SWT.TOP)
                                    .grab(false, false)
                                    .build());
      addTagButton.setText("&Add...");
      addTagButton.addSelectionListener(new AddTagListener(ConnectionDialog.this, tags, tagsViewer));

      final Button removeTagButton = new Button(tagsFields, SWT.PUSH);
      removeTagButton.setLayoutData(GridDataBuilder
                                       .fill()
                                       .align(SWT.FILL, SWT.TOP)
                                       .grab(false, false)
                                       .build());
      removeTagButton.setText("&Remove");
      removeTagButton.addSelectionListener(new RemoveSelectedListener(ConnectionDialog.this, tagsViewer, tags));

      final Button moveTagUpButton = new Button(tagsFields, SWT.PUSH);
      moveTagUpButton.setLayoutData(GridDataBuilder
                                       .fill()
                                       .align(SWT.FILL, SWT.TOP)
                                       .grab(false, false)
                                       .build());
      moveTagUpButton.setText("Move &Up");
      moveTagUpButton.addSelectionListener(new MoveUpListener(ConnectionDialog.this, tagsViewer, tags));

      final Button moveTagDownButton = new Button(tagsFields, SWT.PUSH);
      moveTagDownButton.setLayoutData(GridDataBuilder
                                         .fill()
                                         .align(SWT.FILL, SWT.TOP)
                                         .grab(false, false)
                                         .build());
      moveTagDownButton.setText("Move &Down");
      moveTagDownButton.addSelectionListener(new MoveDownListener(ConnectionDialog.this, tagsViewer, tags));
   }

   /**
    * With a null tag, adds a new tag set; otherwise replaces the given one at its index. Returns
    * true only when the list changed; a cancelled dialog, an equal tag set already present or a
    * tag no longer in the list all return false.
    */
   private boolean editTagSet(final TagSet tag, final List<TagSet> tags) {
      final List<Tag> currentValues = new ArrayList<>();
      if (tag != null) {
         tag.iterator().forEachRemaining(currentValues::add);
      }
      final TagSetDialog tagsDialog = new TagSetDialog(getShell(), currentValues);
      tagsDialog.setDialogTitle("Edit Preference Tags");
      if (tagsDialog.open() != Window.OK) {
         return false;
      }
      final TagSet newTag = new TagSet(tagsDialog.getTags());
      // An equal tag set anywhere in the list, including the unchanged one being edited, counts as
      // a duplicate.
      if (tags.contains(newTag)) {
         return false;
      }
      if (tag == null) {
         tags.add(newTag);
      } else {
         // Replaced at the same index to keep the order set by the move buttons. Example: [A, B]
         // with B edited to C becomes [A, C].
         final int index = tags.indexOf(tag);
         if (index < 0) {
            return false;
         }
         tags.remove(index);
         tags.add(index, newTag);
      }
      return true;
   }

   public boolean isColorChanged() {
      return colorChanged;
   }

   /**
    * Rejects an entry equal to one already present, then re-sorts, so the list stays ordered;
    * editMember and the listeners use the return value.
    */
   final boolean addMember(final ConnectOptions newMember) {
      if (membersList.contains(newMember)) {
         return false;
      }
      membersList.add(newMember);
      Collections.sort(membersList);
      return true;
   }

   /**
    * Same contract as addMember, for shardedHosts.
    */
   final boolean addHost(final ConnectOptions newHost) {
      if (shardedHosts.contains(newHost)) {
         return false;
      }
      shardedHosts.add(newHost);
      Collections.sort(shardedHosts);
      return true;
   }

   /**
    * Builds the Proxy tab: three radios for direct, default and custom proxy, then protocol, host
    * and port fields that only the custom choice enables, plus an info icon and a note label.
    */
   private Composite createProxyPanel(final Composite parent) {
      final Composite container = new Composite(parent, SWT.NONE);

      container.setLayout(GridLayoutBuilder
                             .noMargins()
                             .numColumns(4)
                             .margins(10, 10)
                             .spacing(10, 5)
                             .extendedMargins(0, 0, 0, 0)
                             .build());

      final Label connectUsingLabel = new Label(container, SWT.NONE);
      connectUsingLabel.setText("Connect using:");
      connectUsingLabel.setLayoutData(GridDataBuilder.fill()
                                         .span(4, 1)
                                         .indent(0, 3)
                                         .build());
      // tooltip line separator: a space on macOS, a line break elsewhere
      final int charSpace = Platform.isMac() ? ' ' : '\n';
      proxyDirectButton = new Button(container, SWT.RADIO);
      proxyDirectButton.setLayoutData(GridDataBuilder
                                         .fill()
                                         .span(4, 1)
                                         .indent(0, 4)
                                         .build());
      proxyDirectButton.setText("Direct/No proxy");
      proxyDirectButton.setToolTipText(
        "If selected, connections to this server will be established directly.");
      proxyDirectButton.addSelectionListener(new RefreshListener(ConnectionDialog.this));

      proxyDefaultButton = new Button(container, SWT.RADIO);
      proxyDefaultButton.setLayoutData(GridDataBuilder
                                          .fill()
                                          .span(4, 1)
                                          .indent(0, 4)
                                          .build());
      proxyDefaultButton.setText("Application default proxy (see Network tab in "
                                 + (Platform.isMac() ? AppInfo.getName() : "Edit") + " \u2192 Preferences...)");
      proxyDefaultButton.setToolTipText("If selected, connections to this server will be established through" + (char) charSpace
        + "the proxy, configured globally for the application. If it's not set," + (char) charSpace
        + "connections will be established directly.");
      // Each radio has its own listener class; the Custom radio gets a second listener,
      // ProxyTypeListener, further down.
      proxyDefaultButton.addSelectionListener(new RefreshListener2(ConnectionDialog.this));

      proxyCustomButton = new Button(container, SWT.RADIO);
      proxyCustomButton.setLayoutData(GridDataBuilder
                                         .fill()
                                         .span(4, 1)
                                         .indent(0, 4)
                                         .build());
      proxyCustomButton.setText("Custom proxy");
      proxyCustomButton.setToolTipText(
        "If selected, connections to this server will be established through" + (char) charSpace
        + "the specified HTTP proxy.");
      proxyCustomButton.addSelectionListener(new ReloadListener(ConnectionDialog.this));

      final Label proxyProtocolLabel = new Label(container, SWT.NONE);
      proxyProtocolLabel.setText("Protocol:");
      proxyProtocolLabel.setLayoutData(GridDataBuilder
                                          .fill()
                                          .indent(15, 4)
                                          .build());

      proxyProtocolCombo = (Combo) WidgetFactory.COMBO.create(container);
      proxyProtocolCombo.setLayoutData(GridDataBuilder
                                          .fill()
                                          .align(SWT.LEFT, SWT.CENTER)
                                          .grab(false, false)
                                          .span(3, 1)
                                          .build());
      // These two item texts are the ones readFields and populateFields match against.
      proxyProtocolCombo.setItems(new String[]{"HTTP", "SOCKS"});

      final Label proxyHostLabel = new Label(container, SWT.NONE);
      proxyHostLabel.setText("Host name or address:");
      proxyHostLabel.setLayoutData(GridDataBuilder
                                      .fill()
                                      .indent(15, 5)
                                      .build());

      proxyHostText = (Text) WidgetFactory.TEXT.create(container);
      proxyHostText.setLayoutData(GridDataBuilder
                                     .fill()
                                     .indent(0, 3)
                                     .grab(true, false)
                                     .build());

      final Label proxyPortLabel = new Label(container, SWT.NONE);
      proxyPortLabel.setText("Port:");
      proxyPortLabel.setLayoutData(GridDataBuilder
                                      .fill()
                                      .indent(0, 5)
                                      .build());

      proxyPortText = (Text) WidgetFactory.TEXT.create(container);
      proxyPortText.setLayoutData(GridDataBuilder
                                     .fill()
                                     .indent(0, 3)
                                     .build());
      // Five characters fit port 65535; readFields also rejects 0 and values above 65535.
      proxyPortText.setTextLimit(5);

      proxyCustomButton.addSelectionListener(new ProxyTypeListener(ConnectionDialog.this));

      if (ThemeSettings.current.isDark()) {
         // The disabled variant comes from a different source image in dark theme. An image made
         // with new must be disposed, which the dispose listener below does.
         infoImage = new Image(Display.getCurrent(), new ImageBuilder().createImage(IconName.Info), SWT.IMAGE_DISABLE);
      } else {
         infoImage = new Image(Display.getCurrent(), IconFactory.getImage(IconName.Info), SWT.IMAGE_DISABLE);
      }

      proxyInfoLabel = new StatusIconLabel(ConnectionDialog.this, container, SWT.NONE);
      proxyInfoLabel.setLayoutData(GridDataBuilder
                                      .fill()
                                      .align(SWT.END, SWT.CENTER)
                                      .grab(false, false)
                                      .span(1, 1)
                                      .build());
      proxyInfoLabel.setImage(IconFactory.getImage(IconName.Info));
      proxyInfoLabel.setEnabled(false);

      proxyNoteLabel = new ThemedStatusLabel(ConnectionDialog.this, container, SWT.WRAP);
      // The note label's starting foreground is kept in proxyNoteColor.
      proxyNoteColor = proxyNoteLabel.getForeground();
      proxyNoteLabel.setLayoutData(GridDataBuilder
                                      .fill()
                                      .align(SWT.FILL, SWT.CENTER)
                                      .grab(true, false)
                                      .span(3, 1)
                                      .build());

      // Disposing the tab disposes infoImage, since images created with new are not freed with
      // their widgets.
      container.addDisposeListener(e -> ConnectionDialog.this.infoImage.dispose());

      return container;
   }

   /**
    * The protocol, host, port, info icon and note are enabled only with the Custom radio selected.
    */
   final void updateProxyFields() {
      final boolean enableProtocol = proxyCustomButton.getSelection();
      proxyProtocolCombo.setEnabled(enableProtocol);
      proxyHostText.setEnabled(enableProtocol);
      proxyPortText.setEnabled(enableProtocol);
      proxyInfoLabel.setEnabled(enableProtocol);
      proxyNoteLabel.setEnabled(enableProtocol);
   }

   /**
    * Builds the three history radios, global default, always and never, and stores them in the
    * Optional fields that populateFields and readFields read.
    */
   private Composite createHistoryPanel(Composite parent) {

      var container = new Composite(parent, SWT.NONE);

      container.setLayout(GridLayoutBuilder
         .create()
         .numColumns(1)
         .equalWidth(false)
         .margins(10, 10)
         .spacing(5, 9)
         .extendedMargins(0, 0, 0, 0)
         .build());

      var globalHistoryButton = new Button(container, SWT.RADIO);
      globalHistoryButton.setLayoutData(GridDataBuilder.create()
         .span(2, 1)
         .build());
      globalHistoryButton.setText("Use the global default");
      globalHistoryButton.addSelectionListener(
         new GlobalDefaultListener(ConnectionDialog.this, globalHistoryButton));

      var alwaysOnHistoryButton = new Button(container, SWT.RADIO);
      alwaysOnHistoryButton.setLayoutData(GridDataBuilder.create()
         .build());
      alwaysOnHistoryButton.setText("Always enable history for this connection");
      alwaysOnHistoryButton.addSelectionListener(
         new AlwaysEnabledListener(ConnectionDialog.this, alwaysOnHistoryButton));

      var alwaysOffHistoryButton = new Button(container, SWT.RADIO);
      alwaysOffHistoryButton.setLayoutData(GridDataBuilder.create()
         .build());
      alwaysOffHistoryButton.setText("Never enable history for this connection");
      alwaysOffHistoryButton.addSelectionListener(
         new NeverEnabledListener(ConnectionDialog.this, alwaysOffHistoryButton));

      // Storing the buttons only here ties their presence to the tab, which is built only when
      // history is available.
      this.globalHistoryButton = Optional.of(globalHistoryButton);
      this.alwaysHistoryButton = Optional.of(alwaysOnHistoryButton);
      this.neverHistoryButton = Optional.of(alwaysOffHistoryButton);

      return container;

   }

   /**
    * Builds the Advanced tab: four columns of label, a field spanning two columns and help text
    * for the timeouts and pool size, then the retry-writes and load-balanced checkboxes and the
    * page size choice.
    */
   private Composite createAdvancedPanel(final Composite parent) {
      Composite container = new Composite(parent, SWT.NONE);

      container.setLayout(GridLayoutBuilder
                             .create()
                             .numColumns(4)
                             .equalWidth(false)
                             .margins(10, 10)
                             .spacing(5, 9)
                             .extendedMargins(0, 0, 0, 0)
                             .build());

      Label maxIdleTimeLabel = new Label(container, SWT.NONE);
      maxIdleTimeLabel.setFont(
         FontUtils.getFontForDisplay(FontKind.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
      maxIdleTimeLabel.setLayoutData(GridDataBuilder.create()
         .span(4, 1)
         .build());
      maxIdleTimeLabel.setText("Advanced connection settings");

      Label label = new Label(container, SWT.NONE);
      label.setText("Max. connection idle time (in ms):");

      maxIdleTimeText = (Text) WidgetFactory.TEXT.create(container);
      maxIdleTimeText.setLayoutData(GridDataBuilder.fill()
                                      .align(SWT.FILL, SWT.CENTER)
                                      .grab(true, false)
                                      .span(2, 1)
                                      .build());

      WidgetUtils.addHelpText(container,
         "Sets the maximum idle time (in milliseconds) for a connection. "
            + "In some configurations, the connection could be dropped by a firewall or a load balancer. "
            + "Using a value of 60000 ms (60 seconds) may ensure that the connection is kept open.\n\n"
            + "The default value is '0' and represents 'unlimited' idle time.");

      Label label2 = new Label(container, SWT.NONE);
      label2.setText("Max. connection pool size (0 for default):");

      maxPoolSizeText = (Text) WidgetFactory.TEXT.create(container);
      maxPoolSizeText.setLayoutData(GridDataBuilder.fill()
                                      .align(SWT.FILL, SWT.CENTER)
                                      .grab(true, false)
                                      .span(2, 1)
                                      .build());

      WidgetUtils.addHelpText(container, "Sets the maximum connection pool size for a connection.");

      Label label3 = new Label(container, SWT.NONE);
      label3.setText("Server selection timeout (in ms):");

      serverSelectionTimeoutText = (Text) WidgetFactory.TEXT.create(container);
      serverSelectionTimeoutText.setLayoutData(GridDataBuilder.fill()
                                      .align(SWT.FILL, SWT.CENTER)
                                      .grab(true, false)
                                      .span(2, 1)
                                      .build());

      WidgetUtils.addHelpText(container,
         "Sets the server selection timeout in milliseconds, which defines how long "
            + AppInfo.getName() + " will wait for server selection to succeed before throwing an exception.\n\n"
            + "Default is 30000. A value of 0 means that it will timeout immediately if no server is available. A negative value means to wait indefinitely.");

      Label label4 = new Label(container, SWT.NONE);
      label4.setText("Socket timeout (in ms):");

      socketTimeoutText = (Text) WidgetFactory.TEXT.create(container);
      socketTimeoutText.setLayoutData(GridDataBuilder.fill()
                                          .align(SWT.FILL, SWT.CENTER)
                                          .grab(true, false)
                                          .span(2, 1)
                                          .build());

      WidgetUtils.addHelpText(container,
         "Sets the socket timeout in milliseconds. It is used for I/O socket read and write operations "
            + "Socket.setSoTimeout(int)\n\nDefault is 0 and means no timeout.");

      Label label5 = new Label(container, SWT.NONE);
      label5.setText("Connect timeout (in ms):");

      connectTimeoutText = (Text) WidgetFactory.TEXT.create(container);
      connectTimeoutText.setLayoutData(GridDataBuilder.fill()
                                      .align(SWT.FILL, SWT.CENTER)
                                      .grab(true, false)
                                      .span(2, 1)
                                      .build());

      WidgetUtils.addHelpText(container,
         "Sets the connection timeout in milliseconds. A value of 0 means no timeout. It is used solely when establishing a new connection."
            + "\n\n"
            + "Default is 10000.");

      //Retry Writes
      Composite rwContainer = new Composite(container, SWT.NONE);

      rwContainer.setLayout(GridLayoutBuilder
         .noMargins()
         .equalWidth(false)
         .numColumns(2)
         .build());

      rwContainer.setLayoutData(GridDataBuilder.fill()
         .span(4, 1)
         .grab(true, false)
         .build());

      retryWritesButton = new Button(rwContainer, SWT.CHECK);
      retryWritesButton.setText("Enable Retry Writes ( --retryWrites )");

      WidgetUtils.addHelpText(rwContainer,
         "Retryable writes allow MongoDB drivers to automatically retry certain write operations a single time if they encounter network errors,"
            + " or if they cannot find a healthy primary in the replica sets or sharded cluster.");

      //Load Balanced
      Composite lbContainer = new Composite(container, SWT.NONE);

      lbContainer.setLayout(GridLayoutBuilder
                                .noMargins()
                                .equalWidth(false)
                                .numColumns(2)
                                .build());

      lbContainer.setLayoutData(GridDataBuilder.fill()
                                      .span(4, 1)
                                      .grab(true, false)
                                      .build());

      loadBalancedButton = new Button(lbContainer, SWT.CHECK);
      loadBalancedButton.setText("Enable Load Balanced ( --isLoadBalanced )");

      WidgetUtils.addHelpText(lbContainer,
                                  "Load Balanced allow MongoDB drivers to use Load Balanced Option when applicable ");

      WidgetUtils.addSpacer(container, new Point(4, 1), new Point(0, 5));

      Composite pageSizeContainer = new Composite(container, SWT.NONE);
      pageSizeContainer.setLayout(GridLayoutBuilder
         .noMargins()
         .margins(0, 5)
         .spacing(10, 9)
         .numColumns(2)
         .build());

      pageSizeContainer.setLayoutData(GridDataBuilder.fill()
         .span(4, 1)
         .grab(true, false)
         .build());

      final Label sectionTitle = new Label(pageSizeContainer, SWT.NONE);
      sectionTitle.setFont(
         FontUtils.getFontForDisplay(FontKind.DISMISSIBLE_DIALOG_TITLE_FONT, Display.getDefault()));
      sectionTitle.setLayoutData(GridDataBuilder.create().span(2, 1).build());
      sectionTitle.setText("Default results page size");

      final Label infoLabel = new Label(pageSizeContainer, SWT.NONE);
      infoLabel.setLayoutData(GridDataBuilder.create().span(2, 1).build());
      infoLabel.setText("Initial page size when showing result documents:");

      // The global and custom radios toggle pageSizeText through their listeners; populateFields
      // sets its starting enabled state.
      useGlobalPageSizeButton = new Button(pageSizeContainer, SWT.RADIO);
      useGlobalPageSizeButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
      useGlobalPageSizeButton.setText("Use global setting");
      useGlobalPageSizeButton.addSelectionListener(new DisableButtonListener(ConnectionDialog.this));

      customPageSizeButton = new Button(pageSizeContainer, SWT.RADIO);
      customPageSizeButton.setLayoutData(GridDataBuilder.create().build());
      customPageSizeButton.setText("Use the following value");
      customPageSizeButton.addSelectionListener(new EnableButtonListener(ConnectionDialog.this));

      pageSizeText = (Text) WidgetFactory.TEXT.create(pageSizeContainer);
      pageSizeText.setLayoutData(GridDataBuilder.create()
                                    .align(SWT.FILL, SWT.END)
                                    .grab(true, false)
                                    .indent(15, -1)
                                    .build());
      return container;
   }

   public void setFolderNames(final List<ItemRecord> folderNames) {
      // Refills the existing list in place, so the list object returned by getFolderNames stays
      // the same.
      this.folderNames.clear();
      this.folderNames.addAll(folderNames);
   }

   protected void updateButtons(final boolean enabled) {
      // Save needs both the caller's flag and isSaveEnabled; Test Connection follows the flag
      // alone.
      Button buttonWrapped = getButton(IDialogConstants.OK_ID);
      if (!WidgetUtils.isDisposed(buttonWrapped)) {
         buttonWrapped.setEnabled(isSaveEnabled() && enabled);
      }

      if (!WidgetUtils.isDisposed(testConnectionButton)) {
         testConnectionButton.setEnabled(enabled);
      }
   }

   public void setMembers(final Connection2 connection2) {
      // A null connection is ignored. Otherwise the members are replaced in place and sorted, so
      // the viewer, whose input is this list, shows them after the refresh.
      if (null == connection2) {
         return;
      }
      membersList.clear();
      membersList.addAll(connection2.getReplicaSetMembers());
      Collections.sort(membersList);
      membersViewer.refresh(true);
   }

   public void setReplicaSetName(final Connection2 connection2) {
      if (connection2 == null) {
         return;
      }

      // Only the text field is updated; readFields copies it into replicaSetName on save. A null
      // name leaves the field unchanged.
      String rsName = connection2.getReplicaSetName();
      if (rsName != null) {
         replicaSetNameText.setText(rsName);
      }
   }

   /**
    * Enables or disables only the replica set list and its Add, Remove and Discover buttons;
    * controls WidgetUtils does not report usable are skipped.
    */
   private void setTypeControlsEnabled(final boolean enabled) {
      if (WidgetUtils.isUsable(membersViewer.getList())) {
         membersViewer.getList().setEnabled(enabled);
      }
      if (WidgetUtils.isUsable(addMemberButton)) {
         addMemberButton.setEnabled(enabled);
      }
      if (WidgetUtils.isUsable(removeMemberButton)) {
         removeMemberButton.setEnabled(enabled);
      }
      if (WidgetUtils.isUsable(discoverButton)) {
         discoverButton.setEnabled(enabled);
      }
   }

   public void showMessage(final String message) {
      // Messages are shown in the dialog's title area.
      setDialogTitle(message);
   }

   protected void showError(final Exception e) {
      // Shows the exception in an error dialog titled "Error" over this dialog's shell.
      Dialogs.showError(getShell(), "Error", e);
   }

   protected ProgressTrackerDialog createErrorDialog() {
      // Returns a new progress dialog on each call, parented to this dialog's shell.
      return new ProgressTrackerDialog((getShell()));
   }

   public void setOkCondition(final Supplier okCondition) {
      // Replaces any earlier condition; null turns the check off.
      this.okCondition = okCondition;
   }

   /**
    * Fills the combo with the paths of the known folders and selects the given folder; none is
    * selected when the folder is null or not known.
    */
   private void selectFolder(final Combo combo, final CollectionNames folder) {
      // For each folder, walks its parent chain through findRecord and joins the names from root
      // to leaf. Example: "eu" under "prod" under root "Local resources" becomes "Local resources
      // / prod / eu".
      final String[] paths = new String[folderNames.size()];
      int selected = -1;
      for (int idx = 0; idx < folderNames.size(); idx++) {
         final ItemRecord item = folderNames.get(idx);
         final LinkedList<String> path = new LinkedList<>();
         // Bounded, so a cycle in the stored parents cannot loop forever.
         for (ItemRecord level = item; level != null && path.size() < folderNames.size(); level = findRecord(level.getParentId())) {
            path.addFirst(level.getName());
         }
         // Entries are built in folderNames order, so after setItems the combo and the list share
         // indexes.
         paths[idx] = String.join(" / ", path);
         if (folder != null && Objects.equals(item.getId(), folder.getId())) {
            selected = idx;
         }
      }
      combo.setItems(paths);
      // With no matching folder the index stays -1, so no entry is selected.
      combo.select(selected);
      // Selection is fired by hand so the folder listeners and updateSaveState run.
      combo.notifyListeners(SWT.Selection, null);
   }

   private ItemRecord findRecord(final UUID id) {
      // A linear search by id; a null id, as at a root folder's parent, returns null and ends the
      // path walk in selectFolder.
      return id == null ? null : folderNames.stream().filter(item -> id.equals(item.getId())).findFirst().orElse(null);
   }

   /**
    * The folder selected in the combo, or null. A combo holding more entries than folderNames has
    * its entries one position after their folderNames counterparts (see resolveFolders).
    */
   private ItemRecord findFolder(final Combo combo) {
      if (combo == null || combo.isDisposed()) {
         return null;
      }
      int idx = combo.getSelectionIndex();
      // Example: with 6 combo entries, 5 folders and entry 3 selected, folder 2 is returned; entry
      // 0 then maps to -1 and gives null.
      if (combo.getItemCount() > folderNames.size()) {
         idx--;
      }
      return idx >= 0 && idx < folderNames.size() ? folderNames.get(idx) : null;
   }

   /**
    * Null when no combo entry maps to a folder record; readFields stores the result as
    * connectionId.
    */
   private UUID selectedFolderId(final Combo combo) {
      final ItemRecord folder = findFolder(combo);
      return folder == null ? null : folder.getId();
   }

   /**
    * Returns the live list, the same one setFolderNames refills and resolveFolders appends to.
    */
   @Override
   public List<ItemRecord> getFolderNames() {
      return folderNames;
   }

}
