/*
 * Keeps the application's user settings as fields of one object, reads them from a serialized map
 * in a properties file and writes them back. fillFromMap walks the loaded map in blocks gated by
 * the stored file-format version, so older files migrate by filling defaults, carrying legacy keys
 * over and forcing one-time switches, and toMap writes the fields under the current format
 * version. load and save wrap these two steps around StateMap, which does the XML file access;
 * save first reads the previous file so it can tell registered listeners which property names
 * changed. A static instance is shared through getInstance and replaced by reloadInstance, while
 * copy, clone and loadFromDisk build unsaved instances by the same map round trip. Two nested
 * classes keep expanded tree nodes and sash weights in separate stores obtained from the
 * application context.
 */
package app.utils.uuid;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.net.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import t3.common.license.proxy.LicenseProxyConfig;
import app.utils.ssh.SshConfig;
import t3.utils.ah.SecurityOptions;
import t3.utils.at.ClientOptions;
import t3.c.ToolProvider;
import t3.eldanex.gui.aggregation.history.AggregationHistoryStore;
import t3.eldanex.gui.editor.EditorHistoryStore;
import t3.eldanex.gui.editor.IntelliShellController;
import t3.eldanex.gui.bookmark.HistoryStoreBase;
import t3.eldanex.gui.onboarding.Feature;
import t3.eldanex.gui.actions.ColumnType;
import t3.eldanex.gui.sqltab.SqlHistoryStore;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.ColorConverter;
import app.utils.EditionFeature;
import app.utils.TextUtils;
import app.utils.collections.MapUtils;
import t3.utils.collectionview.CollectionViewStore;
import app.utils.connman.InstallationRegistry;
import t3.utils.connman.version.SimpleVersion;
import t3.utils.crypto.CipherMode;
import t3.utils.crypto.KeyStoreType;
import app.utils.docsview.ValueDisplayMode2;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.gui.prefs.colors.types.model.ColorPreset;
import t3.utils.gui.prefs.colors.types.model.CustomColor;
import t3.utils.gui.prefs.colors.types.model.ViewEditorItem;
import t3.utils.gui.theming.Theme2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.keymap.KeymapModel;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellLocator;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellVersion;
import t3.utils.telemetry.Telemetry;
import t3.utils.tools.HistoryLimit;
import t3.utils.tools.HistoryRetention;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSource;

/**
 * Implements ToolProvider through getToolExecutablePath, which resolves a tool's executable from
 * the source and path maps held here. Most settings pair a KEY_ constant with a field, so a new
 * setting needs a put in toMap and a version-gated read in fillFromMap, and an entry in
 * diffProperties if save listeners should hear about its changes.
 */
public class AppSettings implements ToolProvider {
    // Saves the properties only if it's true. Validates the saveEnabled flag was passed as true before proceeding
    private final boolean saveEnabled;
    /**
     * Format version of the last map read. It stays 0 when the map has no version key, so every
     * block in fillFromMap gated on version 1 or higher is skipped and field defaults apply. toMap
     * writes CURRENT_PROPERTIES_FILE_VERSION rather than this value, so a file moves to the
     * current format on its next save.
     */
    private int propertiesFileVersion = 0;
    /**
     * Written by load after any save that load triggers, so it reports whether reading the file
     * failed even when the recovery save then succeeded; a later successful save clears it. Read
     * through wasLoadFailed.
     */
    private boolean lastLoadFailed = false;
    /**
     * Turns true the first time createInstallationId runs on this object, whether from fillFromMap
     * for a file with no usable id or from toMap for an empty id; nothing in this class sets it
     * back to false.
     */
    private boolean installationIdCreated = false;
    /**
     * Raised by fillFromMap only when it had to create an installation id or replace a bundled
     * tools version string with the default, so load writes the file again although parsing
     * succeeded.
     */
    private boolean needsSave = false;
    /**
     * Listeners told by save which property names changed. Being a list, it can hold one listener
     * twice, and such a listener is then notified twice per save.
     */
    private final List<PropertiesSaveListener> saveListeners = new ArrayList<>();
    
    // Path to the properties file.
    private final Path propertiesPath;
    
    /**
     * Read only on load: when present with the value "1.0.0", checkForUpdates is forced to true,
     * otherwise KEY_CHECK_FOR_UPDATES is read. toMap never writes this key, so files written by
     * this class skip the branch and rely on the later version-gated read.
     */
    private static final String KEY_VERSION = "VERSION";
    private static final String KEY_PROPERTIES_FILE_VERSION = "PropertiesFileVersion";
    /**
     * Stamped into every map that toMap builds. A block added to fillFromMap needs a threshold no
     * higher than this value, or the key it reads is never loaded from files written by this
     * class.
     */
    public static final Integer CURRENT_PROPERTIES_FILE_VERSION = 69;
    
    // Accepted EULA versions
    private static final String KEY_ACCEPTED_EULA_VERSIONS = "acceptedEulaVersions";
    /**
     * Its key is the only one fillFromMap requires; a map without it makes the load fail. The
     * loaded set object is kept as is, while getAcceptedEulaVersions and toMap hand out copies.
     */
    private Set<String> acceptedEulaVersions = new HashSet<>();
    
    // Whether to check for updates
    private static final String KEY_CHECK_FOR_UPDATES = "checkForUpdates";
    /**
     * Copied into checkForUpdatesCommercial when a file older than version 6 is loaded, since such
     * files have no separate key for that flag.
     */
    private boolean checkForUpdates = true;
    
    private static final String KEY_ENCODING_LUUID = "EncodingLUUID";
    /**
     * Stored as a tag string. getEncodingUuid turns it into the enum, reading null and any
     * unrecognised tag as RAW, and setEncodingUuid writes one of the four tags back.
     */
    private String encodingUuid = "RAWUUID";
    
    // Installation UUID
    private static final String KEY_ANONYMOUS_ID = "AnonymousID";
    /**
     * Null until loaded or created. toMap creates an id when this is null or empty, so every
     * written map carries one; fillFromMap creates one when the file predates version 2, or when a
     * newer file stores no id.
     */
    private String anonymousId = null;
    
    // Initial number of documents to display in the document view
    private static final String KEY_INIT_NUM_DOCS_IN_DOCS_VIEW = "initNumDocsInDocsView";
    /**
     * Restored to 50 when a file of version 3 or later lacks the key; older files leave whatever
     * the field held.
     */
    private int initNumDocsInDocsView = 50;
    
    // The following options are legacy - for the old mega shell
    @Deprecated
    private static final String KEY_USE_MEGA_SHELL_EXECUTABLE_ON_PATH = "useMegaShellExecutableOnPath";
    /**
     * Read only while loading files of version 4 and later, to carry an old shell path into the
     * tool path map; toMap never writes it. KEY_USE_MEGA_SHELL_EXECUTABLE_ON_PATH is likewise read
     * only, as a fallback when choosing the shell source.
     */
    @Deprecated
    private static final String KEY_MEGA_SHELL_EXECUTABLE_PATH = "megaShellExecutablePath";
    private static final String KEY_MEGA_SHELL_LOAD_RESOURCE_FILE = "megaShellLoadResourceFile"; // Legacy
    /**
     * Still written by toMap under the legacy key. A file of version 4 or later that lacks the key
     * loads it as true, not as the false default given here.
     */
    private boolean useMongoRcFile = false; // Legacy
    private static final String KEY_MEGA_SHELL_ENTER_EXECUTES = "megaShellEnterExecutes"; // Legacy
    private boolean megaShellEnterExecutes = true; // Legacy
    // End of legacy shell options
    
    private static final String KEY_DEF_COLL_VIEW = "defCollView";
    // Default view to show in the collection tab
    private ViewType defaultDocumentsView = ViewType.TABLE_VIEW;
    
    /**
     * Key for the zone name. On load a value is taken only when it is a String, so a missing or
     * mistyped entry keeps "UTC".
     */
    private static final String KEY_DATE_DISPLAY_TZ = "dateDisplayTZ";
    // By default dates are displayed in UTC
    private String dateDisplayTimeZone = "UTC";
    
    //Date display format
    private static final String KEY_DATE_DISPLAY_FORMAT = "dateDisplayFormat";
    /**
     * Written with toString and read back with DateDisplayFormat.fromString, and only when the
     * stored value is a String in a file of version 5 or later.
     */
    private DateDisplayFormat dateDisplayFormat = DateDisplayFormat.ISO;
    
    //Check for commercial updates property
    private static final String KEY_CHECK_FOR_UPDATES_COMMERCIAL = "checkForUpdatesCommercial";
    /**
     * Files older than version 6 lack this key, so fillFromMap copies checkForUpdates into it to
     * keep the two flags in step.
     */
    private boolean checkForUpdatesCommercial = true;
    private static final String KEY_SHOW_PROJECTION_SORT = "showProjectionSort";
    /**
     * Forced to true for every file of version 1 or later, then overwritten by the stored value
     * when the file is version 7 or later and has the key.
     */
    private boolean showProjectionSort = true;
    public static final String KEY_SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
    private boolean showTypeIconsTreeView = true;
    
    private static final String KEY_STARTUP_WITH_CM = "startupWithCM";
    /**
     * Read only from files of version 9 and later; diffProperties reports a change of it under the
     * name "showConnectionManagerOnStartup" rather than under its file key.
     */
    private boolean startupWithCM = false;
    
    private static final String KEY_KEYS_SORT_ORDER = "keysSortOrder";
    /**
     * Holds "natural" or "alpha". isKeysSortAlpha compares exactly with "alpha", so any other
     * stored string reads as natural order.
     */
    private String keysSortOrder = "natural";
    
    //Export format of the json view tab.
    private static final String KEY_JSON_VIEW_FORMAT = "jsonViewFormat";
    /**
     * Stored tag for the JSON view format. getJsonViewFormat maps "simple", "pure", "mongoexport"
     * and "mongosh" to their formats and anything else, including "shell", to JSON_MONGO_SHELL.
     */
    private String jsonViewFormat = "shell";
    
    private static final String KEY_AUTO_EXPAND_FIRST_DOC = "autoExpandFirstDoc";
    //Auto expand top level docs in tree view
    private boolean autoExpandFirstDoc = false;
    
    public static final String KEY_SHOW_TYPE_ICONS_TABLE_VIEW = "showTypeIconsTableView";
    private boolean showTypeIconsTableView = true;
    
    private static final String KEY_ALLOW_MULTIPLE_COLLECTION_TABS = "allowMultipleCollectionTabs";
    private boolean allowMultipleCollectionTabs = true;

    /**
     * These two keys have no fields here: their values live in intelliShellOptions, are read
     * through its setters in the version 15 block and are written from its getters.
     */
    private static final String KEY_INTELLISHELL_RETAIN_PREV_RESULT_TABS = "IntelliShellRetainPreviousResultTabs";
    private static final String KEY_INTELLISHELL_SHOW_RAW_SHELL_OUTPUT = "IntelliShellShowRawShellOutput";
    
    private static final String KEY_MAX_NUMBER_BACK_OPS = "maxNumberBackOps";
    /**
     * A stored value that is not an Integer throws inside the try in fillFromMap and leaves 5 in
     * place.
     */
    private int maxNumberBackOps = 5;
    
    /**
     * One object handed out by both getIntelliShellOptions and getServerSettings, so a change
     * through either getter is the same change and reaches the file through toMap. fillFromMap
     * calls its setters with false as the second argument.
     */
    private final IntelliShellOptions intelliShellOptions = new IntelliShellOptions();
    // Global defaults of the per-connection options, for connections that use the global settings.
    private final ClientOptions connectionOptions = new ClientOptions();
    /**
     * Neither written by toMap nor read by fillFromMap, so its state lives only in memory;
     * getSecurityOptions returns this same object.
     */
    private final SecurityOptions securityOptions = new SecurityOptions();
    /**
     * Not part of the saved map and not changed by this class; callers see it only through
     * getSshOptions, which builds a new SshConfig from it.
     */
    private final SshConfig sshOptions = new SshConfig();

    /**
     * Holds the instruction flags as ints under fixed keys such as "reschema_instructions", apart
     * from the saved map; load flushes it after a successful load.
     */
    private final NodeContentProvider appSettingsStore = new NodeContentProvider();
    /**
     * Flushed together with appSettingsStore once load has succeeded; it is not part of the saved
     * map.
     */
    private final KerberosLinkListener persistentFlags = new KerberosLinkListener();

    private static final String KEY_TASK_MONITOR_FILTER_OPS = "taskMonitorFilterOps";
    /**
     * Holds the name of each ManualDbListener operation to filter rather than the enum values.
     * fillFromMap adds to it without clearing first, so loading into an object that already has
     * entries merges the two sets.
     */
    private final Set<String> taskMonitorFilterOps = new HashSet<>();
    /**
     * Joins the op names in toMap and splits them in fillFromMap; a set holding names a and b is
     * stored as "a;b" or "b;a", since HashSet order is not fixed.
     */
    private static final String FILTER_OPS_SEPARATOR = ";";
    
    private static final String KEY_TASK_MONITOR_AUTO_REFRESH_PERIOD = "taskMonitorAutoRefreshPeriod";
    /**
     * Read from files of version 19 and later; a stored value that is not an Integer is ignored.
     */
    private int taskMonitorRefreshPeriod = 8000;
    
    private static final String KEY_TASK_MONITOR_SLOW_DEFINITION = "taskMonitorSlowDefinition";
    /**
     * Read from files of version 20 and later; a stored value that is not an Integer is ignored.
     */
    private int taskMonitorSlowDefinition = 3;
    
    private static final String KEY_EDITOR_FONT_NAME = "editorFontName";
    /**
     * Null until loaded or set; toMap writes the null as it is.
     */
    private String editorFontName;
    
    private static final String KEY_EDITOR_FONT_STYLE = "editorFontStyle";
    /**
     * Stays -1 until a file of version 22 or later supplies an Integer or a setter runs;
     * editorFontHeight follows the same rule.
     */
    private int editorFontStyle = -1;
    
    private static final String KEY_EDITOR_FONT_HEIGHT = "editorFontHeight";
    private int editorFontHeight = -1;
    
    private static final String KEY_UNCHECKED_IMPORT_SOURCES = "uncheckedImportSources";
    /**
     * Saved as one comma-joined string and loaded by splitting on commas, so a source name
     * containing a comma comes back as several entries, and an empty set saves as "", which loads
     * back as one empty entry.
     */
    private Set<String> uncheckedImportSources = new HashSet<>();
    
    /**
     * Read only in the version 24 block of fillFromMap, where it picks the shell source; toMap
     * never writes it.
     */
    @Deprecated
    private static final String KEY_SHELL_EXECUTABLE_PATH_SOURCE = "shellExecutablePathSource";
    
    private static final String KEY_SERVER_STATUS_PERIOD_MILLIS = "serverStatusPeriodMillis";
    /**
     * Stays 0 until a file of version 24 or later supplies it or setServerStatus is called.
     */
    private int serverStatusPeriodMillis;
    private static final String KEY_SERVER_STATUS_SELECTED_CHARTS = "serverStatusSelectedCharts";
    /**
     * Final set whose contents setServerStatus and fillFromMap replace;
     * getServerStatusSelectedCharts returns the live set, so changes a caller makes to it are
     * saved.
     */
    private final Set<String> serverStatusSelectedCharts = new HashSet<>();
    private static final String KEY_SHOW_DB_IN_COLLECTIONS_TAB = "showDbInCollectionsTab";
    private boolean showDbInCollectionsTab;
    
    private static final String KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS = "hasImportedExternalConnections";
    private boolean hasImportedExternalConnections;
    
    private static final String KEY_FIRST_INSTALLED_APP_VERSION = "firstInstalledAppVersion";
    /**
     * Raw stored string; getFirstInstalledVersionNumber parses only the part after the first '$'.
     */
    private String firstInstalledAppVersion;
    
    /**
     * The file key differs from the name diffProperties reports for this field,
     * "sendAnonymousTelemetryData", so save listeners have to match on the latter.
     */
    private static final String KEY_SEND_ANONYMOUS_TELEMETRY = "sendAnonymousTelemetryDataFV32";
    /**
     * Also returned by isTelemetryEnabledByDefault, so the field default and that answer cannot
     * drift apart.
     */
    private static final boolean SEND_ANONYMOUS_TELEMETRY_DEFAULT = true;
    private boolean sendAnonymousTelemetry = SEND_ANONYMOUS_TELEMETRY_DEFAULT;
    
    private static final String KEY_THEME = "theme";
    /**
     * Loading a file of version 25 or later replaces this with ThemeSettings' default theme when
     * the key is missing or its name does not match a Theme2 constant.
     */
    private Theme2 theme = Theme2.system_theme;
    
    private static final String KEY_IS_WELCOME_PAGE_ENABLED = "isWelcomePageEnabled";
    private boolean isWelcomePageEnabled = true;
    
    /**
     * Read only from files of version 27 and later, to seed paths for the source-based rebuild of
     * toolExecutablePathMap; never written.
     */
    @Deprecated
    private static final String KEY_TOOL_EXECUTABLE_PATH_MAP = "toolExecutablePathMap";
    private static final String KEY_TOOL_EXECUTABLE_SOURCE_MAP = "toolExecutableSourceMap";
    /**
     * Maps a tool name to the properties key of its source; fillFromMap reads the "mongo" entry as
     * a ShellSource and the others as ToolSource values. getToolExecutablePath and
     * getMongoExecutable add a BUNDLED entry for a tool with none, so reading can change this map
     * and the next save.
     */
    private Map<String, String> toolExecutableSourceMap = new HashMap<>();
    
    private static final String KEY_DEFAULT_ID_TYPE = "defaultIdType";
    /**
     * Written with toString and read back through ObjectIdType.from, for files of version 28 and
     * later.
     */
    private ObjectIdType defaultIdType = ObjectIdType.NONE;
    
    private static final String KEY_READ_ONLY_LOCK_PRESET = "readOnlyLockPreset";
    /**
     * Written as the string "true" or "false" and read with Boolean.parseBoolean on the value's
     * toString, so any other stored value loads as false.
     */
    private boolean readOnlyLockPreset = false;
    
    private static final String KEY_DISMISSED_NOTIFICATIONS = "dismissedNotifications";
    /**
     * Written with keys and values turned into strings; setDismissedNotifications parses them back
     * and drops entries whose name or version does not parse.
     */
    private final Map<Feature, SimpleVersion> dismissedNotifications = new HashMap<>();
    
    private static final String KEY_TOOL_EXECUTABLE_PATH = "toolExecutablePath";
    /**
     * Maps HistoryRetention.keyFor(tool, source) or ShellConfig.keyFor(source) to a path, so each
     * tool keeps one path per source and switching a tool's source does not lose the paths saved
     * for its other sources.
     */
    private Map<String, String> toolExecutablePathMap = new HashMap<>();
    
    private static final String KEY_SHELL_MONGO_RC_FILE_PATH = "shellMongoRcFilePath";
    /**
     * An empty string counts as a stored choice: when a file of version 30 or later has the key,
     * fillFromMap keeps its value and skips the home-directory search for .mongorc.js.
     */
    private String mongoRcFilePath = "";
    
    //Show previous results by default option
    private static final String KEY_RETAIN_PREV_AGGREGATION_TABS = "retainPrevAggregationResultTabs";
    private static final String KEY_RETAIN_PREV_MAPREDUCE_TABS = "retainPrevMapReduceResultTabs";
    /**
     * These two flags are read whenever their keys are present, whatever the file version.
     */
    private boolean retainPrevAggregationResultTabs = true;
    private boolean retainPrevMapReduceResultTabs = true;

    //Number of columns in the documents view, user configurable, with the default value below.
    private static final String KEY_NUM_COLS_DOCS_VIEW = "numColsDocsView";
    /**
     * Read whenever the key is present, whatever the file version, and set back to 100 when it is
     * missing.
     */
    private int numColsDocsView = 100;
    
    //Default collection view type
    private static final String KEY_DEFAULT_COLLECTION_VIEW_TYPE = "defaultCollectionViewType";
    /**
     * Written with name(). setDefaultCollectionViewType reports each change to Telemetry, while
     * loading assigns the field directly and reports nothing.
     */
    private DefaultView defaultCollectionViewType = DefaultView.COLLECTION_VIEW;
    
    //Number of children in the tree view, user configurable, with the default value below.
    private static final String KEY_NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
    /**
     * Same rules as numColsDocsView: read at any file version and reset to 100 when missing.
     */
    private int numChildrenTreeView = 100;
    public static final int NO_LIMIT = -1;

    // Disable background updater property
    private static final String KEY_DISABLE_BACKGROUND_UPDATER = "disableBackgroundUpdater";
    /**
     * Stored inverted: isBackgroundUpdaterEnabled and setBackgroundUpdaterEnabled negate it, so
     * true here means the updater is off.
     */
    private boolean disableBackgroundUpdater = false;
    
    private static final String KEY_TASK_MONITOR_EXPIRED_TIMEOUT = "taskMonitorExpiredOperationsTimeout";
    /**
     * Read from files of version 35 and later; a stored value that is not an Integer is ignored.
     */
    private int taskMonitorExpiredTimeout = 30;
    
    private static final String KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW = "expandEmbeddedFieldsTableView";
    private boolean expandEmbeddedFieldsTableView = false;
    
    //Whether IntelliShell's autocompletion of commands is automatically activated by default.
    private static final String KEY_INTELLISHELL_AUTO_ACTIVATION_STATUS = "IntelliShellAutoActivationStatus";
    
    private static final String KEY_PROXY_PROTOCOL = "proxyProtocol";
    /**
     * Protocol name kept as a string; getProxyConfig converts it with ProxyProtocol.fromString and
     * setProxyConfig stores the protocol's toString.
     */
    private String proxyProtocol = "";
    
    private static final String KEY_PROXY_HOST = "proxyHost";
    private String proxyHost = "";
    
    private static final String KEY_PROXY_PORT = "proxyPort";
    /**
     * The proxy fields are loaded only from files of version 37 and later, and the port is unboxed
     * with an int cast.
     */
    private int proxyPort = 0;
    
    private static final String KEY_PROXY_ENABLED = "proxyEnabled";
    /**
     * getProxy returns Proxy.NO_PROXY while this is false, whatever host and port are stored.
     */
    private boolean proxyEnabled = false;
    
    private static final String KEY_USER_FIRST_NAME = "userFirstName";
    private String userFirstName;
    
    private static final String KEY_USER_LAST_NAME = "userLastName";
    private String userLastName;
    
    private static final String KEY_USER_EMAIL = "userEmail";
    private String userEmail;
    
    private static final String KEY_EDITOR_TAB_WIDTH = "editorTabWidth";
    /**
     * Read from files of version 39 and later; a stored value that is not an Integer is ignored.
     */
    private int editorTabWidth = 4;
    
    public static final String KEY_SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
    /**
     * Read into this field only from files of version 69 and later; for older files the stored
     * flag goes into the color definitions built from the legacy slots instead.
     * showTypeColorsTableView follows the same rule.
     */
    private boolean showTypeColorsTreeView = true;
    
    public static final String KEY_SHOW_TYPE_COLORS_TABLE_VIEW = "showTypeColorsTableView";
    private boolean showTypeColorsTableView = true;
    
    // Note: The type color slots have been deprecated in favour of the new editor -
    // However, for migration we need to still load them
    private static final String KEY_TYPE_COLOR_SLOTS = "typeColorSlots";
    /**
     * Legacy keys read only from files of version 39 to 68, and only when both are present, to
     * build the tree and table color definitions; toMap writes neither.
     */
    private static final String KEY_TYPE_COLOR_ASSIGNMENTS = "typeColorAssignments";
    
    private static final String KEY_TRIALS_FOR_VERSIONS = "trialsForVersions";
    /**
     * Holds the major and minor strings added by addTrialVersion; getLatestTrialVersion parses
     * them, drops those that do not parse and returns the highest.
     */
    private Set<String> trialsForVersions = new HashSet<>();
    
    private static final String KEY_IS_LICENSE_TAMPERED = "isLicenseTampered";
    private boolean isLicenseTampered = false;

    private static final String KEY_WHATS_NEW_HIGHEST_VERSION_SHOWN = "whatsNewHighestVersionShown";
    /**
     * Stored as a property string and parsed on each getWhatsNewHighestVersionShown call; a string
     * that does not parse reads as null.
     */
    private String whatsNewHighestVersionShown = null;
    
    private static final String KEY_SAVE_APPLICATION_STATE = "saveApplicationState";
    /**
     * Null means no choice has been made: isSaveApplicationStateEnabled then uses
     * saveApplicationStateDefault, and toMap leaves the key out of the file.
     */
    private Boolean saveApplicationState = null;
    /**
     * Computed once when the object is built: true unless the edition is free without an active
     * trial, so a free edition with no trial gets false. Loading a file of version 42 or later
     * copies it into saveApplicationState when that key is absent.
     */
    private boolean saveApplicationStateDefault = !AppInfo.getInstance().isFreeEdition() || AppInfo.getInstance().isTrialActive();
    
    private static final String KEY_BUNDLED_TOOLS_VERSION = "bundledToolsVersion";
    /**
     * Legacy tools version, still written. When a file of version 42 or later is loaded, a stored
     * string not ending in "100.5" becomes DEFAULT and marks the file for saving.
     */
    private HistoryLimit bundledToolsVersion = HistoryLimit.DEFAULT;
    
    private static final String KEY_DEFAULT_SCHEMA_SCAN_ORDER = "defaultSchemaScanOrder";
    /**
     * Written with name() and read back through ScanOptions.decode.
     */
    private ScanOptions defaultSchemaScanOrder = ScanOptions.LAST_ENTRIES;
    
    private static final String KEY_TABLE_VIEW_AUTO_SIZE_MODE = "tableViewAutoSizeMode";
    /**
     * Null reads as "OFF" in getTableViewAutoSizeMode; any other string has to name a
     * ValueDisplayMode2 constant, or valueOf throws IllegalArgumentException.
     */
    private String tableViewAutoSizeMode;
    
    private static final String KEY_SHOW_WHATS_NEW_ON_UPDATE = "showWhatsNewPageOnUpdate";
    private boolean showWhatsNewPageOnUpdate = true;
    
    private static final String KEY_IS_QUICKSTART_ON_STARTUP = "isQuickstartOnStartupEnabled";
    private boolean isQuickstartOnStartupEnabled = true;
    
    private static final String KEY_KEY_STORE = "keyStore";
    /**
     * toMap writes this only when it is non-null, so a null store type leaves the key out of the
     * file.
     */
    private KeyStoreType keyStore = KeyStoreType.DefaultKeyStore;
    
    // Global query history max size
    private static final String KEY_MAX_HISTORY_SIZE = "maxHistorySize";
    /**
     * 0 until fillFromMap runs, which sets it at every file version, using HistoryStoreBase's
     * default size when the key is missing; getMaxHistorySize also replaces any value below 1 with
     * that default.
     */
    private int maxHistorySize;
    
    private static final String KEY_TOAST_NOTIFICATION_DURATION = "toastNotificationDuration";
    /**
     * Written boxed as a Long and read back with a Long cast, from files of version 45 and later.
     */
    private long toastNotificationDuration = 5000; // 5 sec
    
    private static final String KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    private boolean useDifferentProxyConfigForLicenseManager = false;
    
    private static final String KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManager";
    /**
     * Saved through its own toMap and rebuilt with LicenseProxyConfig.fromMap; diffProperties
     * compares it with Objects.equals.
     */
    private LicenseProxyConfig proxyConfigForLicenseManager = new LicenseProxyConfig();
    
    // Connection manager sorting options
    private static final String KEY_CONNECTION_MANAGER_SORT_COLUMN = "connectionManagerSortColumn";
    /**
     * Read with getOrDefault from files of version 48 and later, so a missing key gives "NAME" and
     * a sort direction of 0.
     */
    private String connectionManagerSortColumn = "NAME";

    private static final String KEY_CONNECTION_MANAGER_SORT_DIRECTION = "connectionManagerSortDirection";
    private int connectionManagerSortDirection = 0;

    private static final String KEY_WORD_WRAP_STATES = "wordWrapStates";
    /**
     * Per-tab flags; a tab with no entry reads as false. fillFromMap clears the map first, so
     * files older than version 49 end up with no entries.
     */
    private final Map<String, Boolean> wordWrapStates = new HashMap<>();

    private static final String KEY_RECENT_CONNECTIONS_LIMIT = "recentConnectionsLimit";
    /**
     * Read with getOrDefault from files of version 50 and later, so a missing key gives 3.
     */
    private int recentConnectionsLimit = 3;

    /**
     * The value lives in intelliShellOptions and is read from files of version 51 and later.
     */
    private static final String KEY_SHELL_OUTPUT_LIMIT = "shellOutputLimit";
    private static final String KEY_SHORTCUT_MANAGER = "shortcutManager";
    /**
     * The bindings are written with getBindings and loaded with setBindings into the existing
     * model, from files of version 51 and later.
     */
    private KeymapModel shortcutManager = new KeymapModel();
    private static final String KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT = "pinIntelliShellTabsByDefault";

    private static final String KEY_QUERY_BUILDER_AUTO_COMPLETION = "queryBuilderAutoCompletion";
    private boolean queryBuilderAutoCompletion = true;

    private static final String KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";
    private boolean showFunctionsInConnectionTree = false;

    private static final String KEY_SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
    private boolean showUsersInConnectionTree = false;

    private static final String KEY_SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";
    private boolean showRolesInConnectionTree = false;

    private static final String KEY_BUNDLED_SHELL_VERSION = "bundledShellVersion";
    /**
     * Loaded by loadBundledShellVersion for files of version 52 and later, with a stored AUTO
     * turned into DEFAULT. Files older than version 63 are then moved to VSH once by the one-shot
     * switch in fillFromMap.
     */
    private ShellVersion bundledShellVersion = ShellVersion.DEFAULT;

    private static final String KEY_BUNDLED_TOOLS_VERSION_V2 = "bundledToolsVersionV2";
    /**
     * Files older than version 52 copy the legacy bundledToolsVersion into it; newer files read
     * their own key through loadBundledToolsVersionV2.
     */
    private HistoryLimit bundledToolsVersionV2 = HistoryLimit.DEFAULT;

    private static final String KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT = "enableQueryAssistByDefault";

    private static final String KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS = "mongoConnectionManagerColumnWidths";
    /**
     * Final map whose contents the setter replaces and fillFromMap adds to without clearing; the
     * getter returns the live map. sqlConnectionManagerColumnWidths works the same way.
     */
    private final Map<String, Integer> mongoConnectionManagerColumnWidths = new HashMap<>();

    private static final String KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS = "sqlConnectionManagerColumnWidths";
    private final Map<String, Integer> sqlConnectionManagerColumnWidths = new HashMap<>();

    private static final String KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB = "autoActivationStatusOnSqlTab";
    /**
     * The one-argument setter also saves, and it saves the shared instance from getInstance, not
     * necessarily this object.
     */
    private boolean autoActivationStatusOnSqlTab = true;

    private static final String KEY_SHOW_NON_COMM_TERMS = "showNonCommTerms";
    private boolean showNonCommTerms = true;

    //Whether the VQB is automatically opened
    private static final String KEY_AUTO_OPEN_VQB = "autoOpenVQB";
    /**
     * Null until chosen. isAutoOpenVQB derives and stores a value the first time it is read, and
     * toMap writes the null when that has not happened.
     */
    private Boolean autoOpenVQB = null;

    private static final String KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS = "showValueSearchAdvancedOptions";
    private boolean showValueSearchAdvancedOptions = true;

    //Last opened file path
    private static final String KEY_LAST_OPENED_FILE_PATH = "lastOpenedFilePath";
    private String lastOpenedFilePath;

    private static final String KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY = "autoRunDefaultIntelliShellQuery";
    /**
     * Null means no choice yet; it is saved and loaded as a nullable Boolean, from files of
     * version 57 and later.
     */
    private Boolean autoRunDefaultIntelliShellQuery = null;

    //What's new feature release notes shown
    private static final String KEY_VERSION_FEATURES_SHOWN = "versionFeaturesShown";
    /**
     * Property string parsed by getVersionFeaturesShown. Files older than version 58 without the
     * key are given a fixed version from SimpleVersion.of.
     */
    private String versionFeaturesShown;

    private static final String KEY_TOOLBAR_ICONS_SIZE = "toolbarIconsSize";
    /**
     * The toolbar settings are read from files of version 59 and later.
     */
    private int toolbarIconsSize = 32;

    private static final String KEY_TOOLBAR_SHOW_LABELS = "toolbarShowLabels";
    private boolean toolbarShowLabels = true;

    //Left most column containing row numbers enabled
    private static final String KEY_NUMBERING_TABLE_VIEW_ENABLED = "numberingTableViewEnabled";
    /**
     * Read from files of version 60 and later and false until then.
     */
    private boolean numberingTableViewEnabled;

    //Last loaded JDBC file names
    private static final String KEY_LAST_LOADED_ORACLE_JDBC = "lastLoadedFileNameOracleJDBC";
    /**
     * These three file names are read only from files of version 69 and later.
     */
    private String lastLoadedFileNameOracleJDBC;

    private static final String KEY_LAST_LOADED_DB2_JDBC = "lastLoadedFileNameDB2JDBC";
    private String lastLoadedFileNameDB2JDBC;

    private static final String KEY_LAST_LOADED_SYBASE_JDBC = "lastLoadedFileNameSybaseJDBC";
    private String lastLoadedFileNameSybaseJDBC;

    //Single sign on
    private static final String KEY_SSO_ENABLED = "ssoEnabled";
    /**
     * The two SSO settings are loaded inside the version 37 block, together with the proxy fields.
     */
    private boolean ssoEnabled = false;

    private static final String KEY_SSO_DOMAIN_NAME = "ssoDomainName";
    private String ssoDomainName;

    //Whether we upgrade and make different tool/shell bundle version as the default compared to a previous version
    private static final String KEY_SWITCH_SHELL_DEFAULT_42_TO_50 = "switchShellDefaultVersion42To50";
    /**
     * Files older than version 61 force this and switchToolDefaultVersion42To1005 to true and set
     * startupWithBundledToolsUpdate to false.
     */
    private boolean switchShellDefaultVersion42To50 = true;

    private static final String KEY_SWITCH_TOOL_DEFAULT_42_TO_1005 = "switchToolDefaultVersion42To1005";
    private boolean switchToolDefaultVersion42To1005 = true;

    private static final String KEY_STARTUP_WITH_BUNDLED_TOOLS_UPDATE = "startupWithBundledToolsUpdate";
    /**
     * Set to true by fillFromMap when a forced bundled version switch hits a shell or tool that
     * uses the bundled source, so the application can update bundled tools at its next startup.
     */
    private boolean startupWithBundledToolsUpdate = false;

    private static final String KEY_SWITCH_SHELL_VERSION_SH15 = "switchShellVersionSH15";
    /**
     * One-shot switch: files older than version 63 set it to true, and fillFromMap clears it while
     * moving the bundled shell to VSH, so the switch runs once and the next save stores false.
     * switchToolVersionTo1005 works the same way for the tools version.
     */
    private boolean switchShellVersionSH15 = false;

    private static final String KEY_SWITCH_TOOL_VERSION_TO_1005 = "switchToolVersionTo1005";
    private boolean switchToolVersionTo1005 = false;

    private static final String KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";
    /**
     * Read from files of version 64 and later, along with the tab limit and bracket pairing.
     */
    private boolean shouldLimitIntelliShellResultTabs = true;

    private static final String KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS = "maxNumOfIntelliShellOutputTabs";
    /**
     * Starts from IntelliShellController's default limit; setMaxNumOfIntelliShellOutputTabs
     * ignores values below 1, but a loaded value is taken as stored.
     */
    private int maxNumOfIntelliShellOutputTabs = IntelliShellController.getDefaultLimit();

    private static final String KEY_AUTO_COMPLETE_BRACKET_PAIRS = "autoCompleteBracketPairs";
    private boolean autoCompleteBracketPairs = true;

    private static final String KEY_ENCRYPTION_MODE = "encryptionMode";
    /**
     * A new object starts with AES_GCM, but any loaded map without the key sets AES_CBC, at every
     * file version. A stored name has to match a CipherMode constant.
     */
    private CipherMode encryptionMode = CipherMode.AES_GCM;

    private static final String KEY_TRACK_OPENED_COLLECTION = "trackOpenedCollection";
    /**
     * Read from files of version 66 and later.
     */
    private boolean trackOpenedCollection = true;

    private static final String KEY_ENABLE_COLLECTION_HISTORY = "enableCollectionHistory";
    private boolean enableCollectionHistory = false;

    private static final String KEY_COLLECTION_HISTORY_WAS_IN_USE = "collectionHistoryWasInUse";
    /**
     * Tri-state kept as an int: getCollectionHistoryWasInUse gives empty for -1, true for 1 and
     * false for any other value.
     */
    private int collectionHistoryWasInUse = -1; //0 is not in use, 1 was in use, -1 is not set

    private static final String KEY_PURGE_HISTORY_BY_DATE_LIMIT = "enablePurgeCollectionHistoryByDateLimit";
    /**
     * The collection history flags, purge period and limit are read from files of version 67 and
     * later; the period and limit strings stay null until loaded or set.
     */
    private boolean enablePurgeCollectionHistoryByDateLimit = false;

    private static final String KEY_PURGE_HISTORY_BY_SIZE_LIMIT = "enablePurgeCollectionHistoryBySizeLimit";
    private boolean enablePurgeCollectionHistoryBySizeLimit = false;

    private static final String KEY_COLLECTION_HISTORY_PURGE_PERIOD = "collectionHistoryPurgePeriod";
    private String collectionHistoryPurgePeriod = null;

    private static final String KEY_COLLECTION_HISTORY_LIMIT = "collectionHistoryLimit";
    private String collectionHistoryLimit = null;
    
    private static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1 = "dateShownFreeUserNotification1";
    /**
     * The three notification date strings are read from files of version 67 and later and default
     * to "".
     */
    private String dateShownFreeUserNotification1 = "";
    
    private static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2 = "dateShownFreeUserNotification2";
    private String dateShownFreeUserNotification2 = "";
    
    private static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3 = "dateShownFreeUserNotification3";
    private String dateShownFreeUserNotification3 = "";

    private static final String KEY_CURRENT_TESTING_ACTIONS = "currentTestingActions";
    /**
     * Maps a ToolbarSetting property string to its group. ensureToolGroupsPresent fills missing
     * entries, getToolbarSetting reads them, and loading merges stored entries into the map rather
     * than replacing it.
     */
    private Map<String, String> currentTestingActions = new HashMap<>();
    
    public static final String KEY_TREE_VIEW_COLOR_DEFINITIONS = "treeViewColorDefinitions";
    /**
     * The three color definitions are read with ViewEditorItem.fromMap from files of version 69
     * and later and written with their toMap; older files get the two view definitions from the
     * legacy slots when present.
     */
    private ViewEditorItem treeViewColorDefinitions = ViewEditorItem.defaultItem();
    
    public static final String KEY_TABLE_VIEW_COLOR_DEFINITIONS = "tableViewColorDefinitions";
    private ViewEditorItem tableViewColorDefinitions = ViewEditorItem.defaultItem();
    
    public static final String KEY_EDITOR_COLOR_DEFINITIONS = "editorColorDefinitions";
    /**
     * Starts from ViewEditorItem.defaultEditor, unlike the two view definitions, which start from
     * defaultItem.
     */
    private ViewEditorItem editorColorDefinitions = ViewEditorItem.defaultEditor();

    //Do not show the Team Sharing intro tab
    private static final String KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB = "doNotShowTeamSharingIntroTab";
    /**
     * Loaded only from files of version 69 and later, like every setting declared after it down to
     * workerThreadCount.
     */
    private boolean doNotShowTeamSharingIntroTab = false;

    //Whether Team Sharing is enabled
    private static final String KEY_ENABLE_TEAM_SHARING = "enableTeamSharing";
    private boolean enableTeamSharing = true;

    //Query Manager sort column and direction
    private static final String KEY_QUERY_MANAGER_SORT_COLUMN = "queryManagerSortColumn";
    /**
     * Starts as the string form of ColumnType.NAME.
     */
    private String queryManagerSortColumn = ColumnType.NAME.toString();

    private static final String KEY_QUERY_MANAGER_SORT_DIRECTION = "queryManagerSortDirection";
    private int queryManagerSortDirection = 0;

    private static final String KEY_HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
    private boolean hasFinishedOnboarding = false;

    //Whether the My Resources pane is expanded
    private static final String KEY_MY_RESOURCES_PANE_EXPANDED = "myResourcesPaneExpanded";
    private boolean myResourcesPaneExpanded = true;

    //Automatic clearing of the query history when the application opens or closes
    private static final String KEY_CLEAR_HISTORY_ON_OPEN = "clearHistoryOnOpen";
    private boolean clearHistoryOnOpen = false;

    private static final String KEY_CLEAR_HISTORY_ON_CLOSE = "clearHistoryOnClose";
    private boolean clearHistoryOnClose = false;

    private static final String KEY_EXIT_WITHOUT_CONFIRMATION = "exitWithoutConfirmation";
    private boolean exitWithoutConfirmation = false;

    //Whether new projection and sort fields of the query builder are included
    private static final String KEY_INCLUDE_BY_DEFAULT = "includeByDefault";
    private boolean includeByDefault = true;

    private static final String KEY_KEEP_NAVIGATOR_LAYOUT = "keepNavigatorLayout";
    private boolean keepNavigatorLayout = false;

    //Machine id recorded when the activation wizard completed
    private static final String KEY_MACHINE_ID = "machineId";
    /**
     * Compared by isRegistered with equals, so a null stored id never matches.
     */
    private String machineId;

    private static final String KEY_LICENSE_FILE_PATH = "licenseFilePath";
    /**
     * Has a setter and is saved, but this class offers no getter for it.
     */
    private String licenseFilePath;

    private static final String KEY_SHOW_COLLECTION_IN_TITLE = "showCollectionInTitle";
    private boolean showCollectionInTitle = true;

    private static final String KEY_STARTUP_NOTICE_PENDING = "startupNoticePending";
    private boolean startupNoticePending = false;

    //Whether the value search shows hidden entries
    private static final String KEY_SHOW_HIDDEN = "showHidden";
    private boolean showHidden = false;

    //IntelliShell timeout in seconds, 0 for none
    private static final String KEY_INTELLISHELL_TIMEOUT = "intelliShellTimeout";
    /**
     * Reached through getTimeoutSetting and setTimeoutSetting; 0 is kept as it is.
     */
    private int intelliShellTimeout = 0;

    //Size of the pool of background worker threads
    private static final String KEY_WORKER_THREAD_COUNT = "workerThreadCount";
    /**
     * At least 2, otherwise the processor count: 1 processor gives 2, 8 give 8. There is no
     * setter, so only a loaded file of version 69 or later changes it.
     */
    private int workerThreadCount = Math.max(2, Runtime.getRuntime().availableProcessors());

    //Add and remove listeners
    public void addSaveListener(PropertiesSaveListener listener) {
        // No duplicate check: adding the same listener twice makes save notify it twice.
        saveListeners.add(listener);
    }

    public void removeSaveListener(PropertiesSaveListener listener) {
        // List.remove drops only the first matching entry, so a listener added twice needs two
        // removals.
        saveListeners.remove(listener);
    }

    // ------- Methods ------- //
    public static AppSettings getInstance() {
        // Holds the instance of the app properties.
        return instance;
    }

    public boolean isNumberingTableViewEnabled() { return numberingTableViewEnabled; }

    public void setNumberingTableViewEnabled(boolean numberingTableViewEnabled) {
        this.numberingTableViewEnabled = numberingTableViewEnabled;
    }

    public String getLastLoadedFileNameOracleJDBC() {
        return lastLoadedFileNameOracleJDBC;
    }

    public void setLastLoadedFileNameOracleJDBC(String lastLoadedFileNameOracleJDBC) {
        this.lastLoadedFileNameOracleJDBC = lastLoadedFileNameOracleJDBC;
    }

    public String getLastLoadedFileNameDB2JDBC() {
        return lastLoadedFileNameDB2JDBC;
    }

    public void setLastLoadedFileNameDB2JDBC(String lastLoadedFileNameDB2JDBC) {
        this.lastLoadedFileNameDB2JDBC = lastLoadedFileNameDB2JDBC;
    }

    public String getLastLoadedFileNameSybaseJDBC() {
        return lastLoadedFileNameSybaseJDBC;
    }

    public void setLastLoadedFileNameSybaseJDBC(String lastLoadedFileNameSybaseJDBC) {
        this.lastLoadedFileNameSybaseJDBC = lastLoadedFileNameSybaseJDBC;
    }

    /**
     * Created during class initialization with saving enabled but nothing loaded, so getInstance
     * returns defaults until reloadInstance runs. reloadInstance replaces the object held here,
     * and a reference taken from getInstance earlier keeps pointing at the old one.
     */
    private static AppSettings instance = new AppSettings();
    
    /**
     * Creates a new <code>AppSettings</code> instance with the default properties file
     * and saving enabled.
     */
    public AppSettings() {
        // Uses properties.dat from AppPaths.getAppFile, the same file that loadFromDisk reads.
        this(AppPaths.getAppFile("properties.dat"), true);
    }
    
    /**
     * Creates an <code>AppSettings</code> instance with the default properties file.
     */
    public AppSettings(boolean saveEnabled) {
        // Passing false makes save return false without writing, which is how copy and
        // loadFromDisk get objects that cannot touch the file.
        this(AppPaths.getAppFile("properties.dat"), saveEnabled);
    }
    
    /**
     * Creates an <code>AppSettings</code> instance with a custom properties file.
     *
     */
    public AppSettings(Path propertiesPath, boolean saveEnabled) {
        // The path may be null; load and save then log an error and return false.
        this.propertiesPath = propertiesPath;
        this.saveEnabled = saveEnabled;
    }
    
    /**
     * @param props properties
     * @return true if successfully read, false otherwise
     */
    boolean fillFromMap(Map props) {
        // Returns false only for an empty map or one lacking the EULA key, both before any field
        // is touched; other bad values either throw from a cast or are skipped by the local try
        // blocks. load treats a false result as a failed read and saves defaults.
        if (props.isEmpty()) {
            return false;
        }
        // MapUtils.missingKeys reports which of the given keys the map lacks; only
        // KEY_ACCEPTED_EULA_VERSIONS is checked, so every other key is optional.
        Set<String> missingKeys = MapUtils.missingKeys(Sets.newHashSet(KEY_ACCEPTED_EULA_VERSIONS), props);
        if (!missingKeys.isEmpty()) {
            Logger.error("App properties has missing fields: " + missingKeys);
            return false;
        }
        // This branch runs only for maps that still carry KEY_VERSION: "1.0.0" forces update
        // checks on, any other value takes the stored KEY_CHECK_FOR_UPDATES.
        if (props.containsKey(KEY_VERSION)) {
            if (((String) props.get(KEY_VERSION)).equals("1.0.0")) {
                this.checkForUpdates = true;
            } else {
                this.checkForUpdates = (Boolean) props.get(KEY_CHECK_FOR_UPDATES);
            }
        }
        // The set object from the map is kept itself, so acceptEulaVersion later adds to that same
        // set.
        this.acceptedEulaVersions = (Set<String>) props.get(KEY_ACCEPTED_EULA_VERSIONS);
        if (props.containsKey(KEY_PROPERTIES_FILE_VERSION)) {
            // Unboxes an Integer; a map without the key leaves propertiesFileVersion at its
            // current value, 0 for a fresh object.
            propertiesFileVersion = (int) props.get(KEY_PROPERTIES_FILE_VERSION);
        }
        if (propertiesFileVersion >= 1) {
            if (props.containsKey(KEY_CHECK_FOR_UPDATES)) {
                this.checkForUpdates = (Boolean) props.get(KEY_CHECK_FOR_UPDATES);
            }
            if (props.containsKey(KEY_ENCODING_LUUID)) {
                this.encodingUuid = (String) props.get(KEY_ENCODING_LUUID);
            }
            // Forced on for every file of version 1 or later; the version 7 block may turn it off
            // again.
            this.showProjectionSort = true;
        }
        if (propertiesFileVersion >= 2) {
            // A stored id is kept; a missing one, or any file older than version 2, gets an id
            // from createInstallationId and marks the file for saving so the id is written at
            // once.
            Object id = props.get(KEY_ANONYMOUS_ID);
            if (null != id) {
                this.anonymousId = (String) id;
                Logger.debug("Installation ID: " + id);
            } else {
                createInstallationId();
                needsSave = true;
            }
        } else {
            createInstallationId();
            needsSave = true;
        }

        if (propertiesFileVersion >= 3) {
            if (props.containsKey(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW)) {
                initNumDocsInDocsView = (Integer) props.get(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW);
            } else {
                // A file of version 3 or later without the key resets the count to 50.
                initNumDocsInDocsView = 50;
            }
        }

        // Legacy shell path collected here and used later, when the tool source and path maps are
        // rebuilt.
        String shellPathOnLoad = null;
        if (propertiesFileVersion >= 4) {
            if (props.containsKey(KEY_MEGA_SHELL_EXECUTABLE_PATH)) {
                // nullToEmpty then trim, so a null or blank stored path becomes "" and is not
                // carried over.
                shellPathOnLoad = Strings.nullToEmpty((String) props.get(KEY_MEGA_SHELL_EXECUTABLE_PATH)).trim();
            }

            // legacy loadResourceFile for mega shell version
            if (props.containsKey(KEY_MEGA_SHELL_LOAD_RESOURCE_FILE)) {
                useMongoRcFile = (Boolean) props.get(KEY_MEGA_SHELL_LOAD_RESOURCE_FILE);
            } else {
                useMongoRcFile = true;
            }

            if (props.containsKey(KEY_MEGA_SHELL_ENTER_EXECUTES)) {
                megaShellEnterExecutes = (Boolean) props.get(KEY_MEGA_SHELL_ENTER_EXECUTES);
            } else {
                megaShellEnterExecutes = true;
            }

            if (props.containsKey(KEY_DEF_COLL_VIEW)) {
                final Object obj = props.get(KEY_DEF_COLL_VIEW);
                // A value that is not a String leaves the view unchanged, while a missing key sets
                // TREE_VIEW rather than the TABLE_VIEW field default.
                if (obj instanceof String) {
                    defaultDocumentsView = ViewType.fromPropertiesString((String) obj);
                }
            } else {
                defaultDocumentsView = ViewType.TREE_VIEW;
            }
        }

        if (propertiesFileVersion >= 5) {
            // instanceof also rejects null, so a missing key and a value of the wrong type both
            // keep the current zone and format.
            if (props.get(KEY_DATE_DISPLAY_TZ) instanceof String) {
                dateDisplayTimeZone = (String) props.get(KEY_DATE_DISPLAY_TZ);
            }
            if (props.get(KEY_DATE_DISPLAY_FORMAT) instanceof String) {
                dateDisplayFormat = DateDisplayFormat.fromString((String) props.get(KEY_DATE_DISPLAY_FORMAT));
            }
        }
        
        if (propertiesFileVersion >= 6) {
            if (props.containsKey(KEY_CHECK_FOR_UPDATES_COMMERCIAL)) {
                checkForUpdatesCommercial = (Boolean) props.get(KEY_CHECK_FOR_UPDATES_COMMERCIAL);
            }
        } else {
            checkForUpdatesCommercial = checkForUpdates;
        }
        
        if (propertiesFileVersion >= 7) {
            if (props.containsKey(KEY_SHOW_PROJECTION_SORT)) {
                showProjectionSort = (Boolean) props.get(KEY_SHOW_PROJECTION_SORT);
            }
            if (props.containsKey(KEY_SHOW_TYPE_ICONS_TREE_VIEW)) {
                showTypeIconsTreeView = (Boolean) props.get(KEY_SHOW_TYPE_ICONS_TREE_VIEW);
            }

        }

        if (propertiesFileVersion >= 9 && props.containsKey(KEY_STARTUP_WITH_CM)) {
            startupWithCM = (Boolean) props.get(KEY_STARTUP_WITH_CM);
        }

        if (propertiesFileVersion >= 11 && props.containsKey(KEY_KEYS_SORT_ORDER)) {
            keysSortOrder = (String) props.get(KEY_KEYS_SORT_ORDER);
        }

        if (propertiesFileVersion >= 12 && props.containsKey(KEY_JSON_VIEW_FORMAT)) {
            jsonViewFormat = (String) props.get(KEY_JSON_VIEW_FORMAT);
        }

        if (propertiesFileVersion >= 13 && props.containsKey(KEY_AUTO_EXPAND_FIRST_DOC)) {
            autoExpandFirstDoc = (Boolean) props.get(KEY_AUTO_EXPAND_FIRST_DOC);
        }

        if (propertiesFileVersion >= 14) {
            if (props.containsKey(KEY_SHOW_TYPE_ICONS_TABLE_VIEW)) {
                showTypeIconsTableView = (Boolean) props.get(KEY_SHOW_TYPE_ICONS_TABLE_VIEW);
            }
            if (props.containsKey(KEY_ALLOW_MULTIPLE_COLLECTION_TABS)) {
                allowMultipleCollectionTabs = (Boolean) props.get(KEY_ALLOW_MULTIPLE_COLLECTION_TABS);
            }
        }

        if (propertiesFileVersion >= 15) {
            if (props.containsKey(KEY_INTELLISHELL_RETAIN_PREV_RESULT_TABS)) {
                intelliShellOptions.setRetainPrevResultTabs((Boolean) props.get(KEY_INTELLISHELL_RETAIN_PREV_RESULT_TABS), false);
            }
            if (props.containsKey(KEY_INTELLISHELL_SHOW_RAW_SHELL_OUTPUT)) {
                intelliShellOptions.setShowRawShellOutput((Boolean) props.get(KEY_INTELLISHELL_SHOW_RAW_SHELL_OUTPUT), false);
            }
        }

        if (propertiesFileVersion >= 17 && props.containsKey(KEY_MAX_NUMBER_BACK_OPS)) {
            try {
                maxNumberBackOps = (Integer) props.get(KEY_MAX_NUMBER_BACK_OPS);
            } catch (Exception e) {

            }
        }

        boolean shouldUseDefaultOptions = true;
        // The stored value is one string of op names split on ';'; for "a;;b" the empty middle
        // piece is skipped as blank, and a and b are looked up.
        if (propertiesFileVersion >= 18 && props.containsKey(KEY_TASK_MONITOR_FILTER_OPS)) {
            try {
                for (String op : ((String) props.get(KEY_TASK_MONITOR_FILTER_OPS)).split(FILTER_OPS_SEPARATOR)) {
                    if (StringUtils.isBlank(op)) {
                        continue;
                    }
                    // fromString gives null for a name it does not know; that name is logged and
                    // skipped without failing the load.
                    ManualDbListener option = ManualDbListener.fromString(op);
                    if (option != null) {
                        taskMonitorFilterOps.add(option.name);
                    } else {
                        Logger.error("AppProperties.fillFromMap(): unknown option '" + op + "'.");
                    }
                }
                // Reached only when the split and every lookup finished without an exception, so
                // an exception part way leaves shouldUseDefaultOptions true and the defaults below
                // are added to what was already read.
                shouldUseDefaultOptions = false;
            } catch (Exception e) {
            }
        }

        // Files older than version 18, files without the key, and files whose value threw all get
        // these seven ops, added to whatever the set already holds.
        if (shouldUseDefaultOptions) {
            addTaskMonitorFilterOp(ManualDbListener.OP_NONE);
            addTaskMonitorFilterOp(ManualDbListener.OP_INSERT);
            addTaskMonitorFilterOp(ManualDbListener.OP_UPDATE);
            addTaskMonitorFilterOp(ManualDbListener.OP_QUERY);
            addTaskMonitorFilterOp(ManualDbListener.OP_GETMORE);
            addTaskMonitorFilterOp(ManualDbListener.OP_REMOVE);
            addTaskMonitorFilterOp(ManualDbListener.OP_KILLCURSORS);
        }

        if (propertiesFileVersion >= 19 && props.containsKey(KEY_TASK_MONITOR_AUTO_REFRESH_PERIOD)) {
            try {
                taskMonitorRefreshPeriod = (Integer) props.get(KEY_TASK_MONITOR_AUTO_REFRESH_PERIOD);
            } catch (Exception e) {
            }
        }

        if (propertiesFileVersion >= 20 && props.containsKey(KEY_TASK_MONITOR_SLOW_DEFINITION)) {
            try {
                taskMonitorSlowDefinition = (Integer) props.get(KEY_TASK_MONITOR_SLOW_DEFINITION);
            } catch (Exception e) {
            }
        }

        // Font values are read from files of version 22 and later; a value of the wrong type is
        // ignored and the field keeps its value.
        if (propertiesFileVersion >= 22) {
            if (props.containsKey(KEY_EDITOR_FONT_NAME)) {
                try {
                    editorFontName = (String) props.get(KEY_EDITOR_FONT_NAME);
                } catch (Exception e) {
                }
            }
            if (props.containsKey(KEY_EDITOR_FONT_STYLE)) {
                try {
                    editorFontStyle = (Integer) props.get(KEY_EDITOR_FONT_STYLE);
                } catch (Exception e) {
                }
            }
            if (props.containsKey(KEY_EDITOR_FONT_HEIGHT)) {
                try {
                    editorFontHeight = (Integer) props.get(KEY_EDITOR_FONT_HEIGHT);
                } catch (Exception e) {
                }
            }
        }

        if (propertiesFileVersion >= 23 && props.containsKey(KEY_UNCHECKED_IMPORT_SOURCES)) {
            try {
                // Split on commas and added to the set without clearing it first.
                Arrays.asList(((String) props.get(KEY_UNCHECKED_IMPORT_SOURCES)).split(",")).forEach(uncheckedImportSources::add);
                Logger.debug("Unchecked import sources: " + uncheckedImportSources);
            } catch (Exception e) {
            }
        }

        ShellSource serverLoadSource = null;
        if (propertiesFileVersion >= 24) {
            // Picks the shell source for files of version 24 and later: a stored source name wins;
            // without one, a bundled shell reported by ShellLocator selects BUNDLED; otherwise the
            // legacy on-path flag selects ON_PATH when true and USER_SPECIFIED when false or
            // unreadable. A stored name that does not match leaves the source null.
            if (props.containsKey(KEY_SHELL_EXECUTABLE_PATH_SOURCE)) {
                try {
                    serverLoadSource = ShellSource.valueOf((String) props.get(KEY_SHELL_EXECUTABLE_PATH_SOURCE));
                } catch (Exception e) {
                }
            } else if (ShellLocator.getInstance().isBundled()) {
                serverLoadSource = ShellSource.BUNDLED;
            } else if (props.containsKey(KEY_USE_MEGA_SHELL_EXECUTABLE_ON_PATH)) {
                try {
                    serverLoadSource = (Boolean) props.get(KEY_USE_MEGA_SHELL_EXECUTABLE_ON_PATH) ? ShellSource.ON_PATH : ShellSource.USER_SPECIFIED;
                } catch (Exception e) {
                    serverLoadSource = ShellSource.USER_SPECIFIED;
                }
            }
            if (props.containsKey(KEY_SHOW_DB_IN_COLLECTIONS_TAB)) {
                showDbInCollectionsTab = (Boolean) props.get(KEY_SHOW_DB_IN_COLLECTIONS_TAB);
            }
            // One try covers both values: a period that is missing or not an Integer throws before
            // the charts are touched, so both keep their current values.
            try {
                serverStatusPeriodMillis = (Integer) props.get(KEY_SERVER_STATUS_PERIOD_MILLIS);
                serverStatusSelectedCharts.clear();
                serverStatusSelectedCharts.addAll((Set) props.get(KEY_SERVER_STATUS_SELECTED_CHARTS));
            } catch (Exception e) {
            }
            if (props.containsKey(KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS)) {
                hasImportedExternalConnections = (Boolean) props.get(KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS);
            }
        }

        if (propertiesFileVersion >= 25) {
            if (props.containsKey(KEY_FIRST_INSTALLED_APP_VERSION)) {
                try {
                    firstInstalledAppVersion = (String) props.get(KEY_FIRST_INSTALLED_APP_VERSION);
                } catch (Exception e) {}
            }

            // A stored value that is missing at the cast or not a Boolean makes the assignment
            // throw, and telemetry falls back to true.
            if (props.containsKey(KEY_SEND_ANONYMOUS_TELEMETRY)) {
                try {
                    if (props.containsKey(KEY_SEND_ANONYMOUS_TELEMETRY)) {
                        sendAnonymousTelemetry = (Boolean) props.get(KEY_SEND_ANONYMOUS_TELEMETRY);
                    } else if (props.containsKey(KEY_CHECK_FOR_UPDATES_COMMERCIAL)) {
                        sendAnonymousTelemetry = checkForUpdatesCommercial;
                    }
                } catch (Exception e) {
                    sendAnonymousTelemetry = true;
                }

            }

            // Theme2.valueOf needs the exact constant name; anything else, or a missing key, gives
            // ThemeSettings' default theme.
            if (props.containsKey(KEY_THEME)) {
                try {
                    theme = Theme2.valueOf((String) props.get(KEY_THEME));
                } catch (Exception e) {
                    theme = ThemeSettings.INSTANCE.defaultTheme();
                }
            } else {
                theme = ThemeSettings.INSTANCE.defaultTheme();
            }
        }

        if (propertiesFileVersion >= 26) {
            if (props.containsKey(KEY_IS_WELCOME_PAGE_ENABLED)) {
                isWelcomePageEnabled = (Boolean) props.get(KEY_IS_WELCOME_PAGE_ENABLED);
            }
        }

        // Both tool maps are rebuilt from scratch on every load, whatever the file version, so
        // they never mix entries from an earlier state of this object.
        toolExecutableSourceMap.clear();
        toolExecutablePathMap.clear();
        Map<String, String> toolExecutablePathsOnLoad = new HashMap<>();
        // The legacy shell source and path found earlier seed the "mongo" entries; a saved source
        // map from a file of version 27 or later can overwrite the seeded source.
        if (serverLoadSource != null) {
            toolExecutableSourceMap.put("mongo", serverLoadSource.getPropertiesKey());
        }
        if (!Strings.isNullOrEmpty(shellPathOnLoad)) {
            toolExecutablePathsOnLoad.put("mongo", shellPathOnLoad);
        }
        if (propertiesFileVersion >= 27) {
            if (props.containsKey(KEY_TOOL_EXECUTABLE_PATH_MAP)) {
                try {
                    // Old-style paths keyed by tool name only; they serve below to build
                    // per-source entries and are not kept themselves.
                    toolExecutablePathsOnLoad.putAll((Map<String, String>) props.get(KEY_TOOL_EXECUTABLE_PATH_MAP));
                } catch (Exception e) {
                    Logger.warn(e, "failed to load tool executable paths");
                }
            }

            if (props.containsKey(KEY_TOOL_EXECUTABLE_SOURCE_MAP)) {
                try {
                    Map<String, String> set = (Map<String, String>) props.get(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
                    toolExecutableSourceMap.putAll(set);
                } catch (Exception e) {
                    Logger.warn(e, "failed to load tool executable source enums");
                }
            }

            // Runs only for version 27 and later, so older files keep the seeded source but get no
            // path entries. For each tool other than "mongo", ToolLocator gives a config matching
            // its source and its key and value are stored; a user-specified tool without a known
            // path gets "".
            toolExecutableSourceMap.forEach((k, v) -> {
                if ("mongo".equals(k)) {
                    return;
                }

                ToolSource toolSource = ToolSource.fromPropertiesKey(v);
                HistoryRetention toolExecutable = null;
                switch (toolSource) {
                    case BUNDLED:
                        toolExecutable = ToolLocator.bundled(k);
                        break;
                    case ON_PATH:
                        toolExecutable = ToolLocator.onPath(k);
                        break;
                    case USER_SPECIFIED:
                        toolExecutable = toolExecutablePathsOnLoad.containsKey(k) ? ToolLocator.userSpecified(k, toolExecutablePathsOnLoad.get(k)) : ToolLocator.userSpecified(k, "");
                        break;
                    default:
                        break;
                }
                if (toolExecutable != null) {
                    toolExecutablePathMap.put(toolExecutable.getKey(), toolExecutable.getValue());
                }
            });

            if (toolExecutableSourceMap.containsKey("mongo")) {
                // A source key that ShellSource does not recognise gives null, and then no shell
                // path entry is added.
                ShellSource mongoSource =  ShellSource.fromPropertiesKey(toolExecutableSourceMap.get("mongo"));
                        
                if (mongoSource != null) {
                    ShellConfig shellExecutable = null;
                    switch (mongoSource) {
                        case BUNDLED:
                            shellExecutable = ShellLocator.bundled();
                            break;
                        case ON_PATH:
                            shellExecutable = ShellLocator.onPath();
                            break;
                        case USER_SPECIFIED:
                            shellExecutable = ShellLocator.userSpecified(Strings.nullToEmpty(toolExecutablePathsOnLoad.get("mongo")));
                            break;
                        default:
                            break;
                    }
                    if (shellExecutable != null) {
                        toolExecutablePathMap.put(shellExecutable.getKey(), shellExecutable.getValue());
                    }
                }
            }
        }

        if (propertiesFileVersion >= 28) {
            if (props.containsKey(KEY_DEFAULT_ID_TYPE)) {
                defaultIdType = ObjectIdType.from(props.get(KEY_DEFAULT_ID_TYPE));
            }
        }

        if (propertiesFileVersion >= 29) {
            if (props.containsKey(KEY_READ_ONLY_LOCK_PRESET)) {
                // Parsing the toString form accepts both a stored Boolean and the "true" or
                // "false" string that toMap writes.
                readOnlyLockPreset = Boolean.parseBoolean(props.get(KEY_READ_ONLY_LOCK_PRESET).toString());
            }
        }

        if (propertiesFileVersion >= 30) {
            if (props.containsKey(KEY_DISMISSED_NOTIFICATIONS)) {
                // Cleared so that only the stored notifications remain, because
                // setDismissedNotifications adds to the map rather than replacing it.
                this.dismissedNotifications.clear();
                setDismissedNotifications((Map) props.get(KEY_DISMISSED_NOTIFICATIONS));
            }

            if (props.containsKey(KEY_TOOL_EXECUTABLE_PATH)) {
                // Paths saved in the current format are laid over those rebuilt from sources; for
                // a key present in both, the saved value wins.
                this.toolExecutablePathMap.putAll((Map) props.get(KEY_TOOL_EXECUTABLE_PATH));
            }

            if (props.containsKey(KEY_SHELL_MONGO_RC_FILE_PATH)) {
                // TextUtils.asString converts the stored value; an empty string here is kept as
                // the user's choice.
                this.mongoRcFilePath = TextUtils.asString(props.get(KEY_SHELL_MONGO_RC_FILE_PATH));
            }
        }

        if (props.containsKey(KEY_RETAIN_PREV_AGGREGATION_TABS)) {
            this.retainPrevAggregationResultTabs = (Boolean) props.get(KEY_RETAIN_PREV_AGGREGATION_TABS);
        }

        if (props.containsKey(KEY_RETAIN_PREV_MAPREDUCE_TABS)) {
            this.retainPrevMapReduceResultTabs = (Boolean) props.get(KEY_RETAIN_PREV_MAPREDUCE_TABS);
        }

        //Need to run this _after_ we check if KEY_SHELL_MONGO_RC_FILE_PATH is in the map. If it was in the map but empty, we
        //want to keep it that way.
        //code below tries to find .mongorc.js if not already set before
        if (propertiesFileVersion < 30 || !props.containsKey(KEY_SHELL_MONGO_RC_FILE_PATH)) {
            // Files older than version 30, or without the key, look for .mongorc.js in the home
            // directory; the path is taken only when that file exists, otherwise the current value
            // stays.
            try {
                Path mongorcFilePath = Paths.get(System.getProperty("user.home"), ".mongorc.js").toAbsolutePath();
                if (mongorcFilePath.toFile().exists()) {
                    this.mongoRcFilePath = mongorcFilePath.toString();
                }
            } catch (Exception ignore) {
                //if it throws - invalid path, keep the current value
            }
        }

        if (props.containsKey(KEY_NUM_COLS_DOCS_VIEW)) {
            numColsDocsView = (int) props.get(KEY_NUM_COLS_DOCS_VIEW);
        } else {
            numColsDocsView = 100;
        }

        if (props.containsKey(KEY_DEF_COLL_VIEW)) {
            defaultCollectionViewType = DefaultView.decode(props.get(KEY_DEFAULT_COLLECTION_VIEW_TYPE));
        }

        if (props.containsKey(KEY_NUM_CHILDREN_TREE_VIEW)) {
            numChildrenTreeView = (int) props.get(KEY_NUM_CHILDREN_TREE_VIEW);
        } else {
            numChildrenTreeView = 100;
        }

        if (props.containsKey(KEY_DISABLE_BACKGROUND_UPDATER)) {
            disableBackgroundUpdater = (boolean) props.get(KEY_DISABLE_BACKGROUND_UPDATER);
        }

        if (propertiesFileVersion >= 35 && props.containsKey(KEY_TASK_MONITOR_EXPIRED_TIMEOUT)) {
            try {
                taskMonitorExpiredTimeout = (Integer) props.get(KEY_TASK_MONITOR_EXPIRED_TIMEOUT);
            } catch (Exception e) {
            }
        }

        if (propertiesFileVersion >= 36 && props.containsKey(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW)) {
            expandEmbeddedFieldsTableView = (Boolean) props.get(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW);
        }

        if (propertiesFileVersion >= 37) {
            // Passes false to the option setter, as the other loading calls into
            // intelliShellOptions do.
            if (props.containsKey(KEY_INTELLISHELL_AUTO_ACTIVATION_STATUS)) {
                intelliShellOptions.setAutoActivationStatus((boolean) props.get(KEY_INTELLISHELL_AUTO_ACTIVATION_STATUS), false);
            }

            if (props.containsKey(KEY_PROXY_PROTOCOL)) {
                this.proxyProtocol = (String) props.get(KEY_PROXY_PROTOCOL);
            }

            if (props.containsKey(KEY_PROXY_HOST)) {
                this.proxyHost = (String) props.get(KEY_PROXY_HOST);
            }

            if (props.containsKey(KEY_PROXY_PORT)) {
                this.proxyPort = (int) props.get(KEY_PROXY_PORT);
            }

            if (props.containsKey(KEY_PROXY_ENABLED)) {
                this.proxyEnabled = (boolean) props.get(KEY_PROXY_ENABLED);
            }

            if (props.containsKey(KEY_SSO_ENABLED)) {
                ssoEnabled = (Boolean) props.get(KEY_SSO_ENABLED);
            }
            if (props.containsKey(KEY_SSO_DOMAIN_NAME)) {
                ssoDomainName = (String) props.get(KEY_SSO_DOMAIN_NAME);
            }
        }
        
        if (propertiesFileVersion >= 38) {
            if (props.containsKey(KEY_USER_FIRST_NAME)) {
                try {
                    userFirstName = (String) props.get(KEY_USER_FIRST_NAME);
                } catch (Exception e) {
                } 
            }
            
            if (props.containsKey(KEY_USER_LAST_NAME)) {
                try {
                    userLastName = (String) props.get(KEY_USER_LAST_NAME);
                } catch (Exception e) {
                } 
            }
            
            if (props.containsKey(KEY_USER_EMAIL)) {
                try {
                    userEmail = (String) props.get(KEY_USER_EMAIL);
                } catch (Exception e) {
                } 
            }
        }
        
        if (propertiesFileVersion >= 39) {
            if (props.containsKey(KEY_EDITOR_TAB_WIDTH)) {
                try {
                    editorTabWidth = (Integer) props.get(KEY_EDITOR_TAB_WIDTH);
                } catch (Exception e) {
                }
            }

            if (propertiesFileVersion < 69) {
                // Version 69 no longer supports color assignments
                // so these settings are at the default
                boolean showTreeColors = true;
                // Both flags default to true and are read from the legacy keys only to seed the
                // converted definitions.
                boolean showTableColors = true;
                
                if (props.containsKey(KEY_SHOW_TYPE_COLORS_TREE_VIEW)) {
                    showTreeColors = (Boolean) props.get(KEY_SHOW_TYPE_COLORS_TREE_VIEW);
                }
                if (props.containsKey(KEY_SHOW_TYPE_COLORS_TABLE_VIEW)) {
                    showTableColors = (Boolean) props.get(KEY_SHOW_TYPE_COLORS_TABLE_VIEW);
                }

                // Slot i holds a color as an int and assignment i names the field type it colors;
                // each int becomes an RGB, which is matched to a ColorPreset or wrapped in a
                // CustomColor. Three slots with three distinct types give a map of three entries,
                // and fewer when a type repeats.
                if (props.containsKey(KEY_TYPE_COLOR_SLOTS) && props.containsKey(KEY_TYPE_COLOR_ASSIGNMENTS)) {
                    List<Integer> type_color_slots = (List<Integer>) props.get(KEY_TYPE_COLOR_SLOTS);
                    List<FieldType> assignments = (List<FieldType>) props.get(KEY_TYPE_COLOR_ASSIGNMENTS);
                    
                    Map color_map = new HashMap<>();
                    
                    for (int i = 0; i < type_color_slots.size(); i++) {
                        RGB rgb_color = ColorConverter.toRgb(type_color_slots.get(i));
                        ColorPreset preset = ColorPreset.getMatchingPresetForColor(rgb_color);
                        final Object color;
                        if (preset == null) {
                            color = new CustomColor(rgb_color);
                        } else {
                            color = preset;
                        }
                        FieldType type = assignments.get(i);
                        color_map.put(type, color);
                    }
                    
                    // Each view gets its own HashMap copy, so a later change to one view's colors
                    // does not reach the other.
                    tableViewColorDefinitions = new ViewEditorItem(showTableColors, new HashMap<>(color_map));
                    treeViewColorDefinitions = new ViewEditorItem(showTreeColors, new HashMap<>(color_map));
                }
            }
        }
        
        if (propertiesFileVersion >= 40) {
            if (props.containsKey(KEY_TRIALS_FOR_VERSIONS)) {
                // The loaded set object replaces the field directly.
                trialsForVersions = (Set<String>) props.get(KEY_TRIALS_FOR_VERSIONS);
            }
        }
        
        if (propertiesFileVersion >= 41) {
            if (props.containsKey(KEY_IS_LICENSE_TAMPERED)) {
                isLicenseTampered = (Boolean) props.get(KEY_IS_LICENSE_TAMPERED);
            }

            if (props.containsKey(KEY_WHATS_NEW_HIGHEST_VERSION_SHOWN)) {
                whatsNewHighestVersionShown = (String) props.get(KEY_WHATS_NEW_HIGHEST_VERSION_SHOWN);
            }
        }

        if (propertiesFileVersion >= 42) {
            if (props.containsKey(KEY_BUNDLED_TOOLS_VERSION)) {
                // A string not ending in "100.5" is replaced with DEFAULT and the file marked for
                // saving; a string ending in "100.5" is parsed, and a parsed AUTO also becomes
                // DEFAULT.
                var bundledToolsVersionString = (String) props.get(KEY_BUNDLED_TOOLS_VERSION);
                if (isBundledToolsVersionDefault(bundledToolsVersionString)) {
                    this.bundledToolsVersion = HistoryLimit.DEFAULT;
                    this.needsSave = true;
                } else {
                    this.bundledToolsVersion = HistoryLimit.fromPropertyString(bundledToolsVersionString);
                    if (HistoryLimit.AUTO.equals(bundledToolsVersion)) {
                        bundledToolsVersion = HistoryLimit.DEFAULT;
                    }
                }
            }

            if (props.containsKey(KEY_DEFAULT_SCHEMA_SCAN_ORDER)) {
                defaultSchemaScanOrder = ScanOptions.decode(props.get(KEY_DEFAULT_SCHEMA_SCAN_ORDER));
            }

            if (props.containsKey(KEY_TABLE_VIEW_AUTO_SIZE_MODE)) {
                tableViewAutoSizeMode = (String) props.get(KEY_TABLE_VIEW_AUTO_SIZE_MODE);
            }

            // From version 42 on, the field is always non-null after load: the stored Boolean, or
            // saveApplicationStateDefault when the key is missing or null, so toMap then writes
            // the key.
            if (props.get(KEY_SAVE_APPLICATION_STATE) != null) {
                saveApplicationState = (boolean) props.get(KEY_SAVE_APPLICATION_STATE);
            } else {
                saveApplicationState = saveApplicationStateDefault;
            }
        }

        if (propertiesFileVersion >= 43) {
            if (props.containsKey(KEY_SHOW_WHATS_NEW_ON_UPDATE)) {
                showWhatsNewPageOnUpdate = (Boolean) props.get(KEY_SHOW_WHATS_NEW_ON_UPDATE);
            }
            if (props.containsKey(KEY_IS_QUICKSTART_ON_STARTUP)) {
                isQuickstartOnStartupEnabled = (Boolean) props.get(KEY_IS_QUICKSTART_ON_STARTUP);
            }

        }

        if (propertiesFileVersion >= 44) {
            if (props.containsKey(KEY_KEY_STORE)) {
                keyStore = KeyStoreType.fromString((String) props.get(KEY_KEY_STORE));
            }
        }

        // Runs at every file version. computeIfAbsent also writes the default size into the
        // caller's map when the key is missing, so the map passed in changes.
        maxHistorySize = (int) props.computeIfAbsent(KEY_MAX_HISTORY_SIZE, k -> HistoryStoreBase.getDefaultSize());

        if (propertiesFileVersion >= 45) {
            if (props.containsKey(KEY_TOAST_NOTIFICATION_DURATION)) {
                toastNotificationDuration = (Long) props.get(KEY_TOAST_NOTIFICATION_DURATION);
            }
        }
        if (propertiesFileVersion >= 46) {
            if (props.containsKey(KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER)) {
                useDifferentProxyConfigForLicenseManager = (boolean) props.get(KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER);
            }
            if (props.containsKey(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER)) {
                // Replaces the config with a new object built from the stored map.
                proxyConfigForLicenseManager = LicenseProxyConfig.fromMap((Map) props.get(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER));
            }
        }

        if ((propertiesFileVersion >= 48)) {
            connectionManagerSortColumn = (String) props.getOrDefault(KEY_CONNECTION_MANAGER_SORT_COLUMN, "NAME");
            connectionManagerSortDirection = (int) props.getOrDefault(KEY_CONNECTION_MANAGER_SORT_DIRECTION, 0);
        }

        wordWrapStates.clear();
        if ((propertiesFileVersion >= 49) && props.containsKey(KEY_WORD_WRAP_STATES)) {
            wordWrapStates.putAll((Map<String, Boolean>) props.get(KEY_WORD_WRAP_STATES));
        }

        if (propertiesFileVersion >= 50) {
            recentConnectionsLimit = (int) props.getOrDefault(KEY_RECENT_CONNECTIONS_LIMIT, 3);
        }

        if (propertiesFileVersion >= 51) {
            if (props.containsKey(KEY_SHELL_OUTPUT_LIMIT)) {
                intelliShellOptions.setShellOutputLimit((int) props.get(KEY_SHELL_OUTPUT_LIMIT), false);
            }
            if (props.containsKey(KEY_SHORTCUT_MANAGER)) {
                shortcutManager.setBindings((Map) props.get(KEY_SHORTCUT_MANAGER));
            }
        }

        if (propertiesFileVersion >= 52) {
            if (props.containsKey(KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT)) {
                intelliShellOptions.setPinTabsByDefault((Boolean) props.get(KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT), false);
            }

            if (props.containsKey(KEY_QUERY_BUILDER_AUTO_COMPLETION)) {
                queryBuilderAutoCompletion = (Boolean) props.get(KEY_QUERY_BUILDER_AUTO_COMPLETION);
            }

            if (props.containsKey(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE)) {
                showFunctionsInConnectionTree = (Boolean) props.get(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE);
            }

            if (props.containsKey(KEY_SHOW_USERS_IN_CONNECTION_TREE)) {
                showUsersInConnectionTree = (Boolean) props.get(KEY_SHOW_USERS_IN_CONNECTION_TREE);
            }

            if (props.containsKey(KEY_SHOW_ROLES_IN_CONNECTION_TREE)) {
                showRolesInConnectionTree = (Boolean) props.get(KEY_SHOW_ROLES_IN_CONNECTION_TREE);
            }

            // Only files of version 52 and later have their own shell and V2 tools keys; older
            // files take the else branch and reuse the legacy tools version.
            loadBundledShellVersion(props);

            loadBundledToolsVersionV2(props);
        } else {
            bundledToolsVersionV2 = bundledToolsVersion;
        }

        if (propertiesFileVersion >= 53) {
            if (props.containsKey(KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS)) {
                // putAll merges into the existing widths without clearing them.
                mongoConnectionManagerColumnWidths.putAll((Map<String, Integer>) props.get(KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS));
            }
            if (props.containsKey(KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS)) {
                sqlConnectionManagerColumnWidths.putAll((Map<String, Integer>) props.get(KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS));
            }
        }

        if (propertiesFileVersion >= 54) {
            if (props.containsKey(KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB)) {
                autoActivationStatusOnSqlTab = (Boolean) props.get(KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB);
            }
        }

        if (propertiesFileVersion >= 55) {
            if (props.containsKey(KEY_SHOW_NON_COMM_TERMS)) {
                showNonCommTerms = (Boolean) props.get(KEY_SHOW_NON_COMM_TERMS);
            }
        }

        if (propertiesFileVersion >= 56) {
            if (props.containsKey(KEY_AUTO_OPEN_VQB)) {
                autoOpenVQB = (Boolean) props.get(KEY_AUTO_OPEN_VQB);
            }
            if (props.containsKey(KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS)) {
                showValueSearchAdvancedOptions = (Boolean) props.get(KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS);
            }
        }

        if (propertiesFileVersion >= 57) {
            if (props.containsKey(KEY_LAST_OPENED_FILE_PATH)) {
                lastOpenedFilePath = (String) props.get(KEY_LAST_OPENED_FILE_PATH);
            }
            if (props.containsKey(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY)) {
                autoRunDefaultIntelliShellQuery = (Boolean) props.get(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY);
            }
        }

        if (propertiesFileVersion >= 58) {
            if (props.containsKey(KEY_VERSION_FEATURES_SHOWN)) {
                versionFeaturesShown = (String) props.get(KEY_VERSION_FEATURES_SHOWN);
            }
        } else {
            //Special case because of version migration for what's new feature
            if (!props.containsKey(KEY_VERSION_FEATURES_SHOWN)) {
                // Files older than version 58 without the key are recorded with a fixed version,
                // so getVersionFeaturesShown no longer returns null for them.
                versionFeaturesShown = SimpleVersion.of(2022, 2, 0).toPropertyString();
            }
        }

        if (propertiesFileVersion >= 58 && props.containsKey(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT)) {
            // The query assist default is read from files of version 58 and later into
            // intelliShellOptions.
            intelliShellOptions.setQueryAssistByDefault((Boolean) props.get(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT), false);
        }

        if (propertiesFileVersion >= 59) {
            if (props.containsKey(KEY_TOOLBAR_ICONS_SIZE)) {
                toolbarIconsSize = (int) props.get(KEY_TOOLBAR_ICONS_SIZE);
            }

            if (props.containsKey(KEY_TOOLBAR_SHOW_LABELS)) {
                toolbarShowLabels = (boolean) props.get(KEY_TOOLBAR_SHOW_LABELS);
            }
        }

        if (propertiesFileVersion >= 60) {
            if (props.containsKey(KEY_NUMBERING_TABLE_VIEW_ENABLED)) {
                numberingTableViewEnabled = (Boolean) props.get(KEY_NUMBERING_TABLE_VIEW_ENABLED);
            }
        }

        if (propertiesFileVersion >= 61) {
            if (props.containsKey(KEY_SWITCH_SHELL_DEFAULT_42_TO_50)) {
                switchShellDefaultVersion42To50 = (boolean) props.get(KEY_SWITCH_SHELL_DEFAULT_42_TO_50);
            }

            if (props.containsKey(KEY_SWITCH_TOOL_DEFAULT_42_TO_1005)) {
                switchToolDefaultVersion42To1005 = (boolean) props.get(KEY_SWITCH_TOOL_DEFAULT_42_TO_1005);
            }

            if (props.containsKey(KEY_STARTUP_WITH_BUNDLED_TOOLS_UPDATE)) {
                startupWithBundledToolsUpdate = (boolean) props.get(KEY_STARTUP_WITH_BUNDLED_TOOLS_UPDATE);
            }
        } else {
            //Initial version upgrade
            switchShellDefaultVersion42To50 = true;
            // Files older than version 61 get these starting values, whatever their map holds.
            switchToolDefaultVersion42To1005 = true;
            startupWithBundledToolsUpdate = false;
        }

        if (propertiesFileVersion >= 63) {
            if (props.containsKey(KEY_SWITCH_SHELL_VERSION_SH15)) {
                switchShellVersionSH15 = (boolean) props.get(KEY_SWITCH_SHELL_VERSION_SH15);
            }

            if (props.containsKey(KEY_SWITCH_TOOL_VERSION_TO_1005)) {
                switchToolVersionTo1005 = (boolean) props.get(KEY_SWITCH_TOOL_VERSION_TO_1005);
            }

        } else {
            //Reset previous versions
            switchShellVersionSH15 = true;
            // Setting both to true here makes the two switches that follow move older files to the
            // new bundled versions once.
            switchToolVersionTo1005 = true;
        }

        //Special case to force bundled tools and shells upgrade
        if (switchShellVersionSH15) {
            // The flag is cleared before the switch, so the next save writes false and later loads
            // do not switch again. A shell already at VSH is left alone; otherwise the version
            // changes, and if the shell uses the bundled source a bundled tools update is
            // requested for the next startup. getMongoExecutable records BUNDLED when no shell
            // source is stored.
            switchShellVersionSH15 = false;
            if (bundledShellVersion != ShellVersion.VSH) {
                setBundledShellVersion(ShellVersion.VSH);
                if (getMongoExecutable().getSource() == ShellSource.BUNDLED) {
                    startupWithBundledToolsUpdate = true;
                }
            }
        }

        if (switchToolVersionTo1005) {
            // Same one-shot pattern for the tools: V2 moves to V1005 unless already there, and a
            // mongorestore on the bundled source requests the startup update.
            // getToolExecutablePath records BUNDLED for mongorestore when it has no source.
            switchToolVersionTo1005 = false;
            if (!bundledToolsVersionV2.equals(HistoryLimit.V1005)) {
                setBundledToolsVersionV2(HistoryLimit.V1005);
                var mongorestoreTool = getToolExecutablePath("mongorestore");
                var sameMongorestoreTool = getToolExecutablePath("mongorestore");
                if (mongorestoreTool.getSource() == ToolSource.BUNDLED ||
                    sameMongorestoreTool.getSource() == ToolSource.BUNDLED) {
                    startupWithBundledToolsUpdate = true;
                }
            }
        }

        if (propertiesFileVersion >= 64) {
            if (props.containsKey(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS)) {
                shouldLimitIntelliShellResultTabs = (Boolean) props.get(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS);
            }

            if (props.containsKey(KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS)) {
                // Taken as stored here, without the lower bound that
                // setMaxNumOfIntelliShellOutputTabs applies.
                maxNumOfIntelliShellOutputTabs = (Integer) props.get(KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS);
            }
            
            if (props.containsKey(KEY_AUTO_COMPLETE_BRACKET_PAIRS)) {
                autoCompleteBracketPairs = (Boolean) props.get(KEY_AUTO_COMPLETE_BRACKET_PAIRS);
            }
        }

        if (props.containsKey(KEY_ENCRYPTION_MODE)) {
            // Runs at every file version; a name that is not a CipherMode constant makes valueOf
            // throw IllegalArgumentException, which load catches and treats as a failed read.
            encryptionMode = CipherMode.valueOf((String) props.get(KEY_ENCRYPTION_MODE));
        } else {
            encryptionMode = CipherMode.AES_CBC;
        }
        
        if (propertiesFileVersion >= 66) {
            if (props.containsKey(KEY_TRACK_OPENED_COLLECTION)) {
                trackOpenedCollection = (Boolean) props.get(KEY_TRACK_OPENED_COLLECTION);
            }
        }

        if (propertiesFileVersion >= 67) {
            if (props.containsKey(KEY_ENABLE_COLLECTION_HISTORY)) {
                enableCollectionHistory = (Boolean) props.get(KEY_ENABLE_COLLECTION_HISTORY);
            }

            if (props.containsKey(KEY_COLLECTION_HISTORY_WAS_IN_USE)) {
                collectionHistoryWasInUse = (Integer) props.get(KEY_COLLECTION_HISTORY_WAS_IN_USE);
            }

            if (props.containsKey(KEY_COLLECTION_HISTORY_PURGE_PERIOD)) {
                collectionHistoryPurgePeriod = (String) props.get(KEY_COLLECTION_HISTORY_PURGE_PERIOD);
            }

            if (props.containsKey(KEY_COLLECTION_HISTORY_LIMIT)) {
                collectionHistoryLimit = (String) props.get(KEY_COLLECTION_HISTORY_LIMIT);
            }
            
            if (props.containsKey(KEY_PURGE_HISTORY_BY_DATE_LIMIT)) {
                enablePurgeCollectionHistoryByDateLimit = (Boolean) props.get(KEY_PURGE_HISTORY_BY_DATE_LIMIT);
            }
            
            if (props.containsKey(KEY_PURGE_HISTORY_BY_SIZE_LIMIT)) {
                enablePurgeCollectionHistoryBySizeLimit = (Boolean) props.get(KEY_PURGE_HISTORY_BY_SIZE_LIMIT);
            }
            
            if (props.containsKey(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1)) {
                dateShownFreeUserNotification1 = (String) props.get(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1);
            }
            if (props.containsKey(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2)) {
                dateShownFreeUserNotification2 = (String) props.get(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2);
            }
            if (props.containsKey(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3)) {
                dateShownFreeUserNotification3 = (String) props.get(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3);
            }
        }
        
        if (propertiesFileVersion >= 68) {
            if (props.containsKey(KEY_CURRENT_TESTING_ACTIONS)) {
                // putAll merges with entries already in the map instead of replacing them.
                currentTestingActions.putAll((Map<String, String>) props.get(KEY_CURRENT_TESTING_ACTIONS));
            }
        }
        
        if (propertiesFileVersion >= 69) {
            if (props.containsKey(KEY_SHOW_TYPE_COLORS_TABLE_VIEW)) {
                showTypeColorsTableView = (Boolean) props.get(KEY_SHOW_TYPE_COLORS_TABLE_VIEW);
            }
            if (props.containsKey(KEY_SHOW_TYPE_COLORS_TREE_VIEW)) {
                showTypeColorsTreeView = (Boolean) props.get(KEY_SHOW_TYPE_COLORS_TREE_VIEW);
            }
            if (props.containsKey(KEY_TREE_VIEW_COLOR_DEFINITIONS)) {
                // loadColorDefinitions passes the stored map to ViewEditorItem.fromMap.
                treeViewColorDefinitions = loadColorDefinitions(props, KEY_TREE_VIEW_COLOR_DEFINITIONS);
            }
            if (props.containsKey(KEY_TABLE_VIEW_COLOR_DEFINITIONS)) {
                tableViewColorDefinitions = loadColorDefinitions(props, KEY_TABLE_VIEW_COLOR_DEFINITIONS);
            }
            if (props.containsKey(KEY_EDITOR_COLOR_DEFINITIONS)) {
                editorColorDefinitions = loadColorDefinitions(props, KEY_EDITOR_COLOR_DEFINITIONS);
            }

            if (props.containsKey(KEY_LAST_LOADED_ORACLE_JDBC)) {
                lastLoadedFileNameOracleJDBC = (String) props.get(KEY_LAST_LOADED_ORACLE_JDBC);
            }

            if (props.containsKey(KEY_LAST_LOADED_DB2_JDBC)) {
                lastLoadedFileNameDB2JDBC = (String) props.get(KEY_LAST_LOADED_DB2_JDBC);
            }

            if (props.containsKey(KEY_LAST_LOADED_SYBASE_JDBC)) {
                lastLoadedFileNameSybaseJDBC = (String) props.get(KEY_LAST_LOADED_SYBASE_JDBC);
            }


            if (props.containsKey(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB)) {
                doNotShowTeamSharingIntroTab = (Boolean) props.get(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB);
            }

            if (props.containsKey(KEY_ENABLE_TEAM_SHARING)) {
                enableTeamSharing = (Boolean) props.get(KEY_ENABLE_TEAM_SHARING);
            }

            if (props.containsKey(KEY_QUERY_MANAGER_SORT_COLUMN)) {
                queryManagerSortColumn = (String) props.get(KEY_QUERY_MANAGER_SORT_COLUMN);
            }

            if (props.containsKey(KEY_QUERY_MANAGER_SORT_DIRECTION)) {
                queryManagerSortDirection = (Integer) props.get(KEY_QUERY_MANAGER_SORT_DIRECTION);
            }

            if (props.containsKey(KEY_HAS_FINISHED_ONBOARDING)) {
                hasFinishedOnboarding = (Boolean) props.get(KEY_HAS_FINISHED_ONBOARDING);
            }

            if (props.containsKey(KEY_MY_RESOURCES_PANE_EXPANDED)) {
                myResourcesPaneExpanded = (Boolean) props.get(KEY_MY_RESOURCES_PANE_EXPANDED);
            }

            if (props.containsKey(KEY_CLEAR_HISTORY_ON_OPEN)) {
                clearHistoryOnOpen = (Boolean) props.get(KEY_CLEAR_HISTORY_ON_OPEN);
            }
            if (props.containsKey(KEY_CLEAR_HISTORY_ON_CLOSE)) {
                clearHistoryOnClose = (Boolean) props.get(KEY_CLEAR_HISTORY_ON_CLOSE);
            }
            if (props.containsKey(KEY_EXIT_WITHOUT_CONFIRMATION)) {
                exitWithoutConfirmation = (Boolean) props.get(KEY_EXIT_WITHOUT_CONFIRMATION);
            }
            if (props.containsKey(KEY_INCLUDE_BY_DEFAULT)) {
                includeByDefault = (Boolean) props.get(KEY_INCLUDE_BY_DEFAULT);
            }
            if (props.containsKey(KEY_KEEP_NAVIGATOR_LAYOUT)) {
                keepNavigatorLayout = (Boolean) props.get(KEY_KEEP_NAVIGATOR_LAYOUT);
            }
            if (props.containsKey(KEY_MACHINE_ID)) {
                machineId = (String) props.get(KEY_MACHINE_ID);
            }
            if (props.containsKey(KEY_LICENSE_FILE_PATH)) {
                licenseFilePath = (String) props.get(KEY_LICENSE_FILE_PATH);
            }
            if (props.containsKey(KEY_SHOW_COLLECTION_IN_TITLE)) {
                showCollectionInTitle = (Boolean) props.get(KEY_SHOW_COLLECTION_IN_TITLE);
            }
            if (props.containsKey(KEY_STARTUP_NOTICE_PENDING)) {
                startupNoticePending = (Boolean) props.get(KEY_STARTUP_NOTICE_PENDING);
            }
            if (props.containsKey(KEY_SHOW_HIDDEN)) {
                showHidden = (Boolean) props.get(KEY_SHOW_HIDDEN);
            }
            if (props.containsKey(KEY_INTELLISHELL_TIMEOUT)) {
                // Read as an Integer; 0 stays 0.
                intelliShellTimeout = (Integer) props.get(KEY_INTELLISHELL_TIMEOUT);
            }
            if (props.containsKey(KEY_WORKER_THREAD_COUNT)) {
                workerThreadCount = (Integer) props.get(KEY_WORKER_THREAD_COUNT);
            }
        }
        
        // Reached only when no cast or lookup threw outside the local try blocks; the result tells
        // load that the map was usable.
        return true;
    }
    
    /**
     * Shared by the three color definition keys; the stored value has to be a Map.
     */
    private ViewEditorItem loadColorDefinitions(Map props, String fieldName) {
        return ViewEditorItem.fromMap((Map) props.get(fieldName));
    }

    /**
     * Leaves bundledToolsVersionV2 unchanged when the key is missing; a stored AUTO becomes
     * DEFAULT.
     */
    private void loadBundledToolsVersionV2(Map props) {
        String bundledToolsVersionString = (String) props.get(KEY_BUNDLED_TOOLS_VERSION_V2);
        if (bundledToolsVersionString != null) {
            HistoryLimit historyLimit = HistoryLimit.fromPropertyString(bundledToolsVersionString);
            if (HistoryLimit.AUTO.equals(historyLimit)) {
                bundledToolsVersionV2 = HistoryLimit.DEFAULT;
            } else {
                bundledToolsVersionV2 = historyLimit;
            }
        }
    }

    /**
     * Without its own key, the shell version is derived from the legacy tools version string.
     */
    private void loadBundledShellVersion(Map props) {
        String bundledShellVersionString = (String) props.get(KEY_BUNDLED_SHELL_VERSION);
        if (bundledShellVersionString == null) {
            loadLegacyBundledShellVersion(props);
        } else {
            bundledShellVersion = ShellVersion.fromPropertyString(bundledShellVersionString);
            if (ShellVersion.AUTO.equals(bundledShellVersion)) {
                bundledShellVersion = ShellVersion.DEFAULT;
            }
        }
    }

    /**
     * A legacy string ending in "5.0" or "1.5" is parsed as a ShellVersion; any other string gives
     * DEFAULT, and a parsed AUTO also becomes DEFAULT.
     */
    private void loadLegacyBundledShellVersion(Map props) {
        String bundledToolsVersionString = (String) props.get(KEY_BUNDLED_TOOLS_VERSION);
        if (isLegacyBundledToolsVersion(bundledToolsVersionString)) {
            bundledShellVersion = ShellVersion.DEFAULT;
        } else {
            bundledShellVersion = ShellVersion.fromPropertyString(bundledToolsVersionString);
            if (ShellVersion.AUTO.equals(bundledShellVersion)) {
                bundledShellVersion = ShellVersion.DEFAULT;
            }
        }
    }
    
    /**
     * True when the string does not end in "100.5"; for a string that does, it returns false and
     * the caller parses the string.
     */
    private boolean isBundledToolsVersionDefault(String bundledToolsVersionString) {
        return !bundledToolsVersionString.endsWith("100.5");
    }

    /**
     * True unless the string ends in "5.0" or "1.5", the two endings that
     * loadLegacyBundledShellVersion parses.
     */
    private boolean isLegacyBundledToolsVersion(String bundledToolsVersionString) {
        return !(bundledToolsVersionString.endsWith("5.0") || bundledToolsVersionString.endsWith("1.5"));
    }

    /**
     * Prefers the id that InstallationRegistry holds; when there is no registry entry, or its id
     * is null or empty, a random UUID is used instead.
     */
    private void createInstallationId() {
        String uuid = null;
        InstallationInfo ii = InstallationRegistry.getInstance().getInstallationInfo();
        if (ii != null) {
            uuid = ii.getInstallationId();
        }
        if (Strings.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        Logger.debug("New installation ID: " + uuid);
        setAnonymousId(uuid);
        installationIdCreated = true;
    }

    public boolean isInstallationIdCreated() {
        return installationIdCreated;
    }

    /**
     * Builds the saved map from the fields. Several values go in as live references, such as the
     * tool maps, word-wrap states, column widths and testing actions, so later changes to those
     * fields show in a map that has not been written yet.
     */
    Map toMap() {
        // LinkedHashMap keeps the keys in put order, so the written file lists them in this order.
        Map<String, Object> map = new LinkedHashMap<>();
        // Always the current version, not propertiesFileVersion, so a save moves the file to the
        // current format.
        map.put(KEY_PROPERTIES_FILE_VERSION, CURRENT_PROPERTIES_FILE_VERSION);
        map.put(KEY_CHECK_FOR_UPDATES, checkForUpdates);
        // A copy, so the written map does not share the live set.
        map.put(KEY_ACCEPTED_EULA_VERSIONS, getAcceptedEulaVersions());
        map.put(KEY_ENCODING_LUUID, encodingUuid);
        // Makes sure every saved map carries an id; the call also sets installationIdCreated.
        if (Strings.isNullOrEmpty(anonymousId)) {
            createInstallationId();
        }
        map.put(KEY_ANONYMOUS_ID, anonymousId);
        map.put(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW, initNumDocsInDocsView);
        map.put(KEY_SHOW_PROJECTION_SORT, showProjectionSort);
        map.put(KEY_SHOW_TYPE_ICONS_TREE_VIEW, showTypeIconsTreeView);
        map.put(KEY_MEGA_SHELL_LOAD_RESOURCE_FILE, useMongoRcFile);
        map.put(KEY_MEGA_SHELL_ENTER_EXECUTES, megaShellEnterExecutes);
        map.put(KEY_DEF_COLL_VIEW, defaultDocumentsView.toPropertiesString());
        map.put(KEY_DATE_DISPLAY_TZ, dateDisplayTimeZone);
        map.put(KEY_DATE_DISPLAY_FORMAT, dateDisplayFormat.toString());
        map.put(KEY_CHECK_FOR_UPDATES_COMMERCIAL, checkForUpdatesCommercial);
        map.put(KEY_STARTUP_WITH_CM, startupWithCM);
        map.put(KEY_KEYS_SORT_ORDER, keysSortOrder);
        map.put(KEY_JSON_VIEW_FORMAT, jsonViewFormat);
        map.put(KEY_AUTO_EXPAND_FIRST_DOC, autoExpandFirstDoc);
        map.put(KEY_SHOW_TYPE_ICONS_TABLE_VIEW, showTypeIconsTableView);
        map.put(KEY_ALLOW_MULTIPLE_COLLECTION_TABS, allowMultipleCollectionTabs);
        map.put(KEY_INTELLISHELL_RETAIN_PREV_RESULT_TABS, intelliShellOptions.getRetainPrevResultTabs());
        map.put(KEY_INTELLISHELL_SHOW_RAW_SHELL_OUTPUT, intelliShellOptions.getShowRawShellOutput());
        map.put(KEY_MAX_NUMBER_BACK_OPS, maxNumberBackOps);
        // Op names joined with ';', the form fillFromMap splits again.
        map.put(KEY_TASK_MONITOR_FILTER_OPS, String.join(FILTER_OPS_SEPARATOR, taskMonitorFilterOps));
        map.put(KEY_TASK_MONITOR_AUTO_REFRESH_PERIOD, taskMonitorRefreshPeriod);
        map.put(KEY_TASK_MONITOR_SLOW_DEFINITION, taskMonitorSlowDefinition);
        map.put(KEY_EDITOR_FONT_NAME, editorFontName);
        map.put(KEY_EDITOR_FONT_STYLE, editorFontStyle);
        map.put(KEY_EDITOR_FONT_HEIGHT, editorFontHeight);
        // Comma-joined; fillFromMap splits on commas when reading it back.
        map.put(KEY_UNCHECKED_IMPORT_SOURCES, String.join(",", uncheckedImportSources));
        map.put(KEY_SERVER_STATUS_SELECTED_CHARTS, serverStatusSelectedCharts);
        map.put(KEY_SERVER_STATUS_PERIOD_MILLIS, serverStatusPeriodMillis);
        map.put(KEY_SHOW_DB_IN_COLLECTIONS_TAB, showDbInCollectionsTab);
        map.put(KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS, hasImportedExternalConnections);
        
        map.put(KEY_FIRST_INSTALLED_APP_VERSION, firstInstalledAppVersion);
        map.put(KEY_SEND_ANONYMOUS_TELEMETRY, sendAnonymousTelemetry);
        // name() matches the Theme2.valueOf used on load.
        map.put(KEY_THEME, theme.name());
        map.put(KEY_IS_WELCOME_PAGE_ENABLED, isWelcomePageEnabled());
        map.put(KEY_TOOL_EXECUTABLE_SOURCE_MAP, toolExecutableSourceMap);
        map.put(KEY_DEFAULT_ID_TYPE, defaultIdType.toString());
        map.put(KEY_READ_ONLY_LOCK_PRESET, readOnlyLockPreset + "");
        // Keys and values become strings here; setDismissedNotifications parses them back on load.
        map.put(KEY_DISMISSED_NOTIFICATIONS, dismissedNotifications.entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey().toString(), entry -> entry.getValue().toString())));
        map.put(KEY_TOOL_EXECUTABLE_PATH, toolExecutablePathMap);
        map.put(KEY_SHELL_MONGO_RC_FILE_PATH, mongoRcFilePath);
        map.put(KEY_RETAIN_PREV_AGGREGATION_TABS, retainPrevAggregationResultTabs);
        map.put(KEY_RETAIN_PREV_MAPREDUCE_TABS, retainPrevMapReduceResultTabs);
        map.put(KEY_NUM_COLS_DOCS_VIEW, numColsDocsView);
        map.put(KEY_DEFAULT_COLLECTION_VIEW_TYPE, defaultCollectionViewType.name());
        map.put(KEY_NUM_CHILDREN_TREE_VIEW, numChildrenTreeView);
        map.put(KEY_DISABLE_BACKGROUND_UPDATER, disableBackgroundUpdater);
        map.put(KEY_TASK_MONITOR_EXPIRED_TIMEOUT, taskMonitorExpiredTimeout);
        map.put(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW, expandEmbeddedFieldsTableView);
        map.put(KEY_INTELLISHELL_AUTO_ACTIVATION_STATUS, intelliShellOptions.getAutoActivationStatus());
        map.put(KEY_PROXY_PROTOCOL, proxyProtocol);
        map.put(KEY_PROXY_HOST, proxyHost);
        map.put(KEY_PROXY_PORT, proxyPort);
        map.put(KEY_PROXY_ENABLED, proxyEnabled);
        map.put(KEY_USER_FIRST_NAME, userFirstName);
        map.put(KEY_USER_LAST_NAME, userLastName);
        map.put(KEY_USER_EMAIL, userEmail);
        map.put(KEY_EDITOR_TAB_WIDTH, editorTabWidth);
        map.put(KEY_SHOW_TYPE_COLORS_TREE_VIEW, showTypeColorsTreeView);
        map.put(KEY_SHOW_TYPE_COLORS_TABLE_VIEW, showTypeColorsTableView);
        map.put(KEY_TRIALS_FOR_VERSIONS, copyTrialsForVersions());
        map.put(KEY_IS_LICENSE_TAMPERED, isLicenseTampered);
        map.put(KEY_WHATS_NEW_HIGHEST_VERSION_SHOWN, whatsNewHighestVersionShown);
        map.put(KEY_BUNDLED_TOOLS_VERSION, bundledToolsVersion.getPropertyString());
        map.put(KEY_DEFAULT_SCHEMA_SCAN_ORDER, defaultSchemaScanOrder.name());
        map.put(KEY_TABLE_VIEW_AUTO_SIZE_MODE, tableViewAutoSizeMode);
        // A null choice is left out so that loading applies saveApplicationStateDefault.
        if (saveApplicationState != null) {
            map.put(KEY_SAVE_APPLICATION_STATE, saveApplicationState);
        }
        map.put(KEY_SHOW_WHATS_NEW_ON_UPDATE, showWhatsNewPageOnUpdate);
        map.put(KEY_IS_QUICKSTART_ON_STARTUP, isQuickstartOnStartupEnabled);
        // A null store type is left out; fillFromMap then keeps the field default.
        KeyStoreType enabledKeyStore = keyStore;
        if (enabledKeyStore != null) {
            map.put(KEY_KEY_STORE, enabledKeyStore.toString());
        }
        map.put(KEY_MAX_HISTORY_SIZE, maxHistorySize);
        map.put(KEY_TOAST_NOTIFICATION_DURATION, toastNotificationDuration);
        map.put(KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER, useDifferentProxyConfigForLicenseManager);
        map.put(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, proxyConfigForLicenseManager.toMap());
        map.put(KEY_CONNECTION_MANAGER_SORT_COLUMN, connectionManagerSortColumn);
        map.put(KEY_CONNECTION_MANAGER_SORT_DIRECTION, connectionManagerSortDirection);
        map.put(KEY_WORD_WRAP_STATES, wordWrapStates);
        map.put(KEY_RECENT_CONNECTIONS_LIMIT, recentConnectionsLimit);
        map.put(KEY_SHELL_OUTPUT_LIMIT, intelliShellOptions.getShellOutputLimit());
        map.put(KEY_SHORTCUT_MANAGER, shortcutManager.getBindings());
        map.put(KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT, intelliShellOptions.isCacheEnabled());
        map.put(KEY_QUERY_BUILDER_AUTO_COMPLETION, queryBuilderAutoCompletion);
        map.put(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, showFunctionsInConnectionTree);
        map.put(KEY_SHOW_USERS_IN_CONNECTION_TREE, showUsersInConnectionTree);
        map.put(KEY_SHOW_ROLES_IN_CONNECTION_TREE, showRolesInConnectionTree);
        map.put(KEY_BUNDLED_SHELL_VERSION, bundledShellVersion.getPropertyString());
        map.put(KEY_BUNDLED_TOOLS_VERSION_V2, bundledToolsVersionV2.getPropertyString());
        map.put(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT, intelliShellOptions.isQueryAssistByDefault());
        map.put(KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS, mongoConnectionManagerColumnWidths);
        map.put(KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS, sqlConnectionManagerColumnWidths);
        map.put(KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB, autoActivationStatusOnSqlTab);
        map.put(KEY_SHOW_NON_COMM_TERMS, showNonCommTerms);
        // Null Boolean values such as this one are written as null and read back as null.
        map.put(KEY_AUTO_OPEN_VQB, autoOpenVQB);
        map.put(KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS, showValueSearchAdvancedOptions);
        map.put(KEY_LAST_OPENED_FILE_PATH, lastOpenedFilePath);
        map.put(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY, autoRunDefaultIntelliShellQuery);
        map.put(KEY_VERSION_FEATURES_SHOWN, versionFeaturesShown);
        map.put(KEY_TOOLBAR_ICONS_SIZE, toolbarIconsSize);
        map.put(KEY_TOOLBAR_SHOW_LABELS, toolbarShowLabels);
        map.put(KEY_NUMBERING_TABLE_VIEW_ENABLED, numberingTableViewEnabled);
        map.put(KEY_SSO_ENABLED, ssoEnabled);
        map.put(KEY_SSO_DOMAIN_NAME, ssoDomainName);
        map.put(KEY_SWITCH_SHELL_DEFAULT_42_TO_50, switchShellDefaultVersion42To50);
        map.put(KEY_SWITCH_TOOL_DEFAULT_42_TO_1005, switchToolDefaultVersion42To1005);
        map.put(KEY_STARTUP_WITH_BUNDLED_TOOLS_UPDATE, startupWithBundledToolsUpdate);
        map.put(KEY_SWITCH_SHELL_VERSION_SH15, switchShellVersionSH15);
        map.put(KEY_SWITCH_TOOL_VERSION_TO_1005, switchToolVersionTo1005);
        map.put(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS, shouldLimitIntelliShellResultTabs);
        map.put(KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS, maxNumOfIntelliShellOutputTabs);
        map.put(KEY_AUTO_COMPLETE_BRACKET_PAIRS, autoCompleteBracketPairs);
        // name() matches CipherMode.valueOf on load.
        map.put(KEY_ENCRYPTION_MODE, encryptionMode.name());
        map.put(KEY_TRACK_OPENED_COLLECTION, trackOpenedCollection);
        map.put(KEY_ENABLE_COLLECTION_HISTORY, enableCollectionHistory);
        map.put(KEY_COLLECTION_HISTORY_WAS_IN_USE, collectionHistoryWasInUse);
        map.put(KEY_COLLECTION_HISTORY_PURGE_PERIOD, collectionHistoryPurgePeriod);
        map.put(KEY_COLLECTION_HISTORY_LIMIT, collectionHistoryLimit);
        map.put(KEY_PURGE_HISTORY_BY_DATE_LIMIT, enablePurgeCollectionHistoryByDateLimit);
        map.put(KEY_PURGE_HISTORY_BY_SIZE_LIMIT, enablePurgeCollectionHistoryBySizeLimit);
        map.put(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1, dateShownFreeUserNotification1);
        map.put(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2, dateShownFreeUserNotification2);
        map.put(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3, dateShownFreeUserNotification3);
        map.put(KEY_CURRENT_TESTING_ACTIONS, currentTestingActions);
        map.put(KEY_TABLE_VIEW_COLOR_DEFINITIONS, tableViewColorDefinitions.toMap());
        map.put(KEY_TREE_VIEW_COLOR_DEFINITIONS, treeViewColorDefinitions.toMap());
        map.put(KEY_EDITOR_COLOR_DEFINITIONS, editorColorDefinitions.toMap());
        map.put(KEY_LAST_LOADED_ORACLE_JDBC, lastLoadedFileNameOracleJDBC);
        map.put(KEY_LAST_LOADED_DB2_JDBC, lastLoadedFileNameDB2JDBC);
        map.put(KEY_LAST_LOADED_SYBASE_JDBC, lastLoadedFileNameSybaseJDBC);
        map.put(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB, doNotShowTeamSharingIntroTab);
        map.put(KEY_ENABLE_TEAM_SHARING, enableTeamSharing);
        map.put(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB, doNotShowTeamSharingIntroTab);
        map.put(KEY_ENABLE_TEAM_SHARING, enableTeamSharing);
        map.put(KEY_QUERY_MANAGER_SORT_DIRECTION, queryManagerSortDirection);
        map.put(KEY_QUERY_MANAGER_SORT_COLUMN, queryManagerSortColumn);
        map.put(KEY_HAS_FINISHED_ONBOARDING, hasFinishedOnboarding);
        map.put(KEY_MY_RESOURCES_PANE_EXPANDED, myResourcesPaneExpanded);
        map.put(KEY_CLEAR_HISTORY_ON_OPEN, clearHistoryOnOpen);
        map.put(KEY_CLEAR_HISTORY_ON_CLOSE, clearHistoryOnClose);
        map.put(KEY_EXIT_WITHOUT_CONFIRMATION, exitWithoutConfirmation);
        map.put(KEY_INCLUDE_BY_DEFAULT, includeByDefault);
        map.put(KEY_KEEP_NAVIGATOR_LAYOUT, keepNavigatorLayout);
        map.put(KEY_MACHINE_ID, machineId);
        map.put(KEY_LICENSE_FILE_PATH, licenseFilePath);
        map.put(KEY_SHOW_COLLECTION_IN_TITLE, showCollectionInTitle);
        map.put(KEY_STARTUP_NOTICE_PENDING, startupNoticePending);
        map.put(KEY_SHOW_HIDDEN, showHidden);
        map.put(KEY_INTELLISHELL_TIMEOUT, intelliShellTimeout);
        map.put(KEY_WORKER_THREAD_COUNT, workerThreadCount);

        return map;
    }

    /**
     * Round-trips through toMap and fillFromMap into an object with saving disabled, so the copy
     * cannot write the file. Only what the map holds is copied: connection, security and SSH
     * options, save listeners and the two stores start fresh. toMap may first create an
     * installation id on this object.
     */
    public AppSettings copy() {
        AppSettings result = new AppSettings(false);
        result.fillFromMap(toMap());
        return result;
    }

    /**
     * Replaces the shared instance with one loaded from the default file; on failure it installs a
     * fresh, unloaded object instead and returns false, so callers then see defaults. The failed
     * object's load has already tried to save its defaults.
     */
    public static boolean reloadInstance() {
        instance = new AppSettings();
        if (instance.load()) {
            return true;
        } else {
            instance = new AppSettings();
            return false;
        }
    }
    
    /**
     * Loads the properties from disk. If loading the properties fails for any
     * reason, then save is called to ensure the properties are set and saved.
     *
     * @return True if the properties are successfully loaded, false if there
     * are any problems.
     */
    public boolean load() {
        if (propertiesPath == null) {
            Logger.error("Unable to load app properties. Failed to create path.");
            return false;
        }

        boolean success = false;
        try {
            // StateMap.load throws for a missing or unreadable file; the exception is logged at
            // info level and the read counts as failed.
            success = fillFromMap(StateMap.load(propertiesPath));
        } catch (Exception ex) {
            Logger.info(ex, "Unable to load app properties.");
        } finally {
            // The load failure flag reflects the load itself, not the following save
            boolean loadFailed = !success;
            // A failed read writes the current fields, mostly defaults, to the file, and a
            // successful one writes again when fillFromMap asked for it; the save result then
            // becomes the method's result.
            if (false == success || needsSave) {
                Logger.debug("Saving properties");
                success = save();
            }
            // Assigned after save because a successful save clears lastLoadFailed; setting it here
            // keeps the report of the read failure.
            lastLoadFailed = loadFailed;
        }
        
        // A failed read followed by a successful save returns true, so wasLoadFailed is how
        // callers learn that the file was not read.
        if (!success) {
            return false;
        }

        //Flush the in-memory stores after a successful load
        appSettingsStore.flush();
        persistentFlags.flush();

        return true;
    }
    
    /**
     * Saves the properties to disk. See load for the possible problems.
     *
     * @return True if the properties are successfully saved, false if there are
     * any problems.
     */
    public boolean save() {
        // Objects built with saving off, as copy and loadFromDisk build them, stop here.
        if (!saveEnabled) {
            return false;
        }
        
        if (propertiesPath == null) {
            Logger.error("Unable to save app properties. Failed to create path.");
            return false;
        }
        
        try {
            // Reads the file as it is before writing, so the change list compares the saved state
            // with this object; a missing or unreadable file gives null and no listener is told.
            AppSettings previous = loadFromDisk();
            StateMap.save(this, propertiesPath);
            // A successful write clears the load failure flag.
            lastLoadFailed = false;
            if (previous != null) {
                List<String> changed = diffProperties(previous, this);
                // Copy the list to prevent concurrent modification while handling
                new ArrayList<>(saveListeners).forEach(saveListener -> {
                    try {
                        // An exception from one listener is logged and the remaining listeners
                        // still run.
                        saveListener.onPropertiesSaved(changed);
                    } catch (Exception e) {
                        Logger.error("Exception during execution of saveListener");
                        Logger.error(e);
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            // Any exception from the write or the diff ends up here, and listeners are not called
            // when it came before them.
            Logger.error(ex, "Unable to save app properties.");
            return false;
        }
    }
    
    
    /**
     * Reads the default properties file into a new object with saving off and returns null when
     * the map is unusable or anything throws. Being built with the default path, it does not read
     * a custom path given to the three-argument constructor.
     */
    public static AppSettings loadFromDisk() {
        AppSettings fresh = new AppSettings(false);
        try {
            boolean success = fresh.fillFromMap(StateMap.load(fresh.propertiesPath));
            if (!success) {
                return null;
            }
            return fresh;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
    
    public boolean isLimitIntelliShellResultTabs() {
        return shouldLimitIntelliShellResultTabs;
    }

    public void setLimitIntelliShellResultTabs(boolean shouldLimit) {
        shouldLimitIntelliShellResultTabs = shouldLimit;
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return maxNumOfIntelliShellOutputTabs;
    }

    public void setMaxNumOfIntelliShellOutputTabs(int limit) {
        // A limit below 1 is ignored: 0 or -3 keeps the current value, while 10 sets 10.
        maxNumOfIntelliShellOutputTabs = limit > 0 ? limit : maxNumOfIntelliShellOutputTabs;
    }
    
    public String getQueryManagerSortColumn() {
        return queryManagerSortColumn;
    }
    
    public void setQueryManagerSortColumn(String columnName) {
        this.queryManagerSortColumn = columnName;
    }
    
    public int getQueryManagerSortDirection() {
        return queryManagerSortDirection;
    }
    
    public void setQueryManagerSortDirection(int sortDirection) {
        this.queryManagerSortDirection = sortDirection;
    }

    public boolean isReadOnlyLockPreset() {
        return readOnlyLockPreset;
    }

    public void setReadOnlyLockPreset(boolean readOnlyLockPreset) {
        this.readOnlyLockPreset = readOnlyLockPreset;
    }

    public void addUncheckedImportSource(String e) {
        uncheckedImportSources.add(e);
    }

    /**
     * True unless the source was recorded as unchecked, so a source never seen counts as checked.
     */
    public boolean isImportSourceChecked(String e) {
        return !uncheckedImportSources.contains(e);
    }

    public Set<String> getUncheckedImportSources() {
        // Returns the live set, so changes a caller makes to it are saved.
        return uncheckedImportSources;
    }

    public void removeUncheckedImportSource(String e) {
        uncheckedImportSources.remove(e);
    }

    public int getTaskMonitorSlowDefinition() {
        return taskMonitorSlowDefinition;
    }

    public void setTaskMonitorSlowDefinition(int taskMonitorSlowDefinition) {
        this.taskMonitorSlowDefinition = taskMonitorSlowDefinition;
    }

    public int getTaskMonitorRefreshPeriod() {
        return taskMonitorRefreshPeriod;
    }

    public void setTaskMonitorRefreshPeriod(int taskMonitorRefreshPeriod) {
        this.taskMonitorRefreshPeriod = taskMonitorRefreshPeriod;
    }

    public int getTaskMonitorExpiredTimeout() {
        return taskMonitorExpiredTimeout;
    }

    public void setTaskMonitorExpiredTimeout(int taskMonitorExpiredTimeout) {
        this.taskMonitorExpiredTimeout = taskMonitorExpiredTimeout;
    }

    public boolean isTaskMonitorFilterOp(ManualDbListener op) {
        // Filter ops are kept by op.name, the same names fillFromMap reads back.
        return taskMonitorFilterOps.contains(op.name);
    }

    public void addTaskMonitorFilterOp(ManualDbListener op) {
        taskMonitorFilterOps.add(op.name);
    }

    public void removeTaskMonitorFilterOp(ManualDbListener op) {
        taskMonitorFilterOps.remove(op.name);
    }

    public void toggleTaskMonitorFilterOp(ManualDbListener op) {
        if (taskMonitorFilterOps.contains(op.name)) {
            taskMonitorFilterOps.remove(op.name);
        } else {
            taskMonitorFilterOps.add(op.name);
        }
    }

    public boolean hasAcceptedEula(String version) {
        return acceptedEulaVersions.contains(version);
    }

    public void acceptEulaVersion(String version) {
        // Adds to the set loaded from the file, which is the same object the loaded map held.
        acceptedEulaVersions.add(version);
    }
    
    public boolean isCheckForUpdates() {
        return checkForUpdates;
    }
    
    public void setCheckForUpdates(boolean b) {
        this.checkForUpdates = b;
    }
    
    public String getAnonymousId() {
        return anonymousId;
    }

    public void setAnonymousId(String s) {
        this.anonymousId = s;
    }

    public boolean isShowNonCommTerms() {
        return showNonCommTerms;
    }

    public void setShowNonCommTerms(boolean b) {
        this.showNonCommTerms = b;
    }

    public AlwaysShowAuthDbListener getEncodingUuid() {
        // Null and any tag other than CSUUID, JUUID, PYUUID and RAWUUID read as RAW.
        if (null == encodingUuid) {
            return AlwaysShowAuthDbListener.RAW;
        }
        switch (encodingUuid) {
            case "CSUUID":
                return AlwaysShowAuthDbListener.CSUUID;
            case "JUUID":
                return AlwaysShowAuthDbListener.JUUID;
            case "PYUUID":
                return AlwaysShowAuthDbListener.PYUUID;
            case "RAWUUID":
                return AlwaysShowAuthDbListener.RAW;
            default:
                return AlwaysShowAuthDbListener.RAW;
        }
    }
    
    public void setEncodingUuid(AlwaysShowAuthDbListener uuid) {
        // An enum value outside the four cases leaves the stored tag unchanged; a null argument
        // throws NullPointerException from the switch.
        switch (uuid) {
            case CSUUID:
                this.encodingUuid = "CSUUID";
                break;
            case JUUID:
                this.encodingUuid = "JUUID";
                break;
            case PYUUID:
                this.encodingUuid = "PYUUID";
                break;
            case RAW:
                this.encodingUuid = "RAWUUID";
                break;
            default:
                break;
        }
    }

    public void setServerStatus(int serverStatusPeriodMillis, Set<String> serverStatusSelectedCharts) {
        // Replaces the chart set's contents; the caller's set itself is not kept.
        this.serverStatusPeriodMillis = serverStatusPeriodMillis;
        this.serverStatusSelectedCharts.clear();
        this.serverStatusSelectedCharts.addAll(serverStatusSelectedCharts);
    }

    public int getServerStatusPeriodMillis() {
        return serverStatusPeriodMillis;
    }

    public Set<String> getServerStatusSelectedCharts() {
        // Returns the live set held by this object.
        return serverStatusSelectedCharts;
    }

    public boolean isShowDbInCollectionsTab() {
        return showDbInCollectionsTab;
    }

    public void setShowDbInCollectionsTab(boolean newValue) {
        showDbInCollectionsTab = newValue;
    }

    public boolean hasImportedExternalConnections() {
        return hasImportedExternalConnections;
    }

    public void setHasImportedExternalConnections(boolean newValue) {
        hasImportedExternalConnections = newValue;
    }
       

    public void setTheme(Theme2 theme) {
        this.theme = theme;
    }
    
    public Theme2 getTheme() {
        return theme;
    }

    public ViewType getDefaultDocumentsView() {
        return defaultDocumentsView;
    }
    
    public void setDefaultDocumentsView(ViewType view) {
        defaultDocumentsView = view;
    }
    
    public int getInitNumDocsInDocsView() {
        return initNumDocsInDocsView;
    }

    public void setInitNumDocsInDocsView(int num) {
        initNumDocsInDocsView = num;
    }

    public boolean isUseMongoRcFile() {
        return useMongoRcFile;
    }
    
    public void setUseMongoRcFile(boolean useRcFile) {
        this.useMongoRcFile = useRcFile;
    }

    public String getMongoRcFilePath() {
        return mongoRcFilePath;
    }

    public void setMongoRcFilePath(String path) {
        mongoRcFilePath = path;
    }

    public String getDateDisplayTimeZone() {
        return dateDisplayTimeZone;
    }
    
    public void setDateDisplayTimeZone(String tz) {
        this.dateDisplayTimeZone = tz;
    }
    
    public DateDisplayFormat getDateDisplayFormat() {
        return dateDisplayFormat;
    }
    
    public void setDateDisplayFormat(DateDisplayFormat format) {
        this.dateDisplayFormat = format;
    }

    public boolean isCheckForUpdatesCommercial() {
        return checkForUpdatesCommercial;
    }
    
    public void setCheckForUpdatesCommercial(boolean value) {
        this.checkForUpdatesCommercial = value;
    }

    public boolean isBackgroundUpdaterEnabled() {
        // Negates the stored disable flag, so the file keeps its inverted form.
        return !disableBackgroundUpdater;
    }
    
    public void setBackgroundUpdaterEnabled(boolean value) {
        this.disableBackgroundUpdater = !value;
    }
    
    public boolean isShowProjectionSort() {
        return showProjectionSort;
    }
    
    public void setShowProjectionSort(boolean value) {
        this.showProjectionSort = value;
    }

    public boolean isShowValueSearchAdvancedOptions() {
        return showValueSearchAdvancedOptions;
    }

    public void setShowValueSearchAdvancedOptions(boolean showValueSearchAdvancedOptions) {
        this.showValueSearchAdvancedOptions = showValueSearchAdvancedOptions;
    }

    public boolean isShowTypeIconsTreeView() {
        return showTypeIconsTreeView;
    }
    
    public void setShowTypeIconsTreeView(boolean value) {
        this.showTypeIconsTreeView = value;
    }
    
    public boolean isShowTypeIconsTableView() {
        return showTypeIconsTableView;
    }
    
    public void setShowTypeIconsTableView(boolean value) {
        this.showTypeIconsTableView = value;
    }
    
    public ViewEditorItem getTreeViewColorDefinitions() {
        return treeViewColorDefinitions;
    }
    
    public ViewEditorItem getTableViewColorDefinitions() {
        return tableViewColorDefinitions;
    }
    
    public ViewEditorItem getEditorColorDefinitions() {
        return editorColorDefinitions;
    }
    
    public void setTreeViewColorDefinitions(ViewEditorItem value) {
        treeViewColorDefinitions = value;
    }
    
    public void setTableViewColorDefinitions(ViewEditorItem value) {
        tableViewColorDefinitions = value;
    }
    
    public void setEditorColorDefinitions(ViewEditorItem value) {
        editorColorDefinitions = value;
    }
    

    public boolean isExpandEmbeddedFieldsTableView() {
        return expandEmbeddedFieldsTableView;
    }

    public void setExpandEmbeddedFieldsTableView(boolean expandEmbeddedFieldsTableView) {
        this.expandEmbeddedFieldsTableView = expandEmbeddedFieldsTableView;
    }

    public ProxyConfig getProxyConfig() {
        // Built anew on each call from the three stored fields.
        return new ProxyConfig(ProxyProtocol.fromString(proxyProtocol), 
            proxyHost, 
            proxyPort);
    }
    
    public void setProxyConfig(ProxyConfig pc) {
        // Stores the protocol's toString, which getProxyConfig parses back with fromString.
        proxyProtocol = pc.getProtocol().toString();
        proxyHost = pc.getHost();
        proxyPort = pc.getPort();
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public String getSsoDomainName() {
        return ssoDomainName;
    }

    public void setSsoDomainName(String ssoDomainName) {
        this.ssoDomainName = ssoDomainName;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }
    
    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }
    
    public Proxy getProxy() {
        // With the proxy off, the stored host and port are ignored.
        return proxyEnabled ? getProxyConfig().toProxy() : Proxy.NO_PROXY;
    }
    
    public boolean isDifferentProxyForLicenseManager() {
        return useDifferentProxyConfigForLicenseManager;
    }
    
    public void setDifferentProxyForLicenseManager(boolean enabled) {
        this.useDifferentProxyConfigForLicenseManager = enabled;
    }
    
    public LicenseProxyConfig getProxyConfigForLicenseManager() {
        return proxyConfigForLicenseManager;
    }
    
    public void setProxyConfigForLicenseManager(LicenseProxyConfig config) {
        this.proxyConfigForLicenseManager = config;
    }

    public boolean isAllowMultipleCollectionTabs() {
        return allowMultipleCollectionTabs;
    }

    public void setAllowMultipleCollectionTabs(boolean allowMultipleCollectionTabs) {
        this.allowMultipleCollectionTabs = allowMultipleCollectionTabs;
    }
    
    public boolean isWelcomePageEnabled() {
        return isWelcomePageEnabled;
    }

    public void setWelcomePageEnabled(boolean isWelcomePageEnabled) {
        this.isWelcomePageEnabled = isWelcomePageEnabled;
    }

    public boolean isQuickstartOnStartupEnabled() {
        return isQuickstartOnStartupEnabled;
    }

    public void setQuickstartOnStartupEnabled(boolean quickstartOnStartupEnabled) {
        isQuickstartOnStartupEnabled = quickstartOnStartupEnabled;
    }

    public boolean isStartupWithCM() {
        return startupWithCM;
    }

    public void setStartupWithCM(boolean startupWithCM) {
        this.startupWithCM = startupWithCM;
    }

    public boolean isStartupWithBundledToolsUpdate() {
        return startupWithBundledToolsUpdate;
    }

    public void setStartupWithBundledToolsUpdate(boolean startupWithBundledToolsUpdate) {
        this.startupWithBundledToolsUpdate = startupWithBundledToolsUpdate;
    }

    public boolean isKeysSortAlpha() {
        // Exact match with "alpha"; any other stored string reads as natural.
        return keysSortOrder.equals("alpha");
    }

    public void setKeysSortAlpha(boolean keysSortAlpha) {
        keysSortOrder = keysSortAlpha ? "alpha" : "natural";
    }

    public ExportFormat getJsonViewFormat() {
        // The four named tags map to their formats; any other tag falls to the shell format.
        switch (jsonViewFormat) {
            case "simple":
                return ExportFormat.JSON_SIMPLE_MULTILINE;
            case "pure":
                return ExportFormat.JSON_PURE_MULTILINE;
            case "mongoexport":
                return ExportFormat.JSON_MONGOEXPORT;
            case "mongosh":
                return ExportFormat.JSON_MONGOSH;
            case "shell":
            default:
                return ExportFormat.JSON_MONGO_SHELL;
        }
    }

    public void setJsonViewFormat(ExportFormat format) {
        // Formats other than the four named ones, including JSON_MONGO_SHELL, are stored as
        // "shell".
        if (format == ExportFormat.JSON_MONGOEXPORT) {
            jsonViewFormat = "mongoexport";
        } else if (format == ExportFormat.JSON_SIMPLE_MULTILINE) {
            jsonViewFormat = "simple";
        } else if (format == ExportFormat.JSON_PURE_MULTILINE) {
            jsonViewFormat = "pure";
        } else if (format == ExportFormat.JSON_MONGOSH) {
            jsonViewFormat = "mongosh";
        } else {
            jsonViewFormat = "shell";
        }
    }

    public boolean isAutoExpandFirstDoc() {
        return autoExpandFirstDoc;
    }

    public void setAutoExpandFirstDoc(boolean autoExpandFirstDoc) {
        this.autoExpandFirstDoc = autoExpandFirstDoc;
    }

    public Boolean getSaveApplicationState() {
        return saveApplicationState;
    }

    public boolean isSaveApplicationStateEnabled() {
        // Needs both the session-restore edition feature and the choice, with a null choice
        // falling back to the edition default: a free edition without a trial and no choice gets
        // false even when the feature is present.
        return AppInfo.hasFeature(EditionFeature.SESSION_RESTORE) && (saveApplicationState != null ? saveApplicationState : saveApplicationStateDefault);
    }

    public void setSaveApplicationState(Boolean saveApplicationState) {
        this.saveApplicationState = saveApplicationState;
    }

    public boolean isShowWhatsNewPageOnUpdate() {
        return showWhatsNewPageOnUpdate;
    }

    public void setShowWhatsNewPageOnUpdate(boolean showWhatsNewPageOnUpdate) {
        this.showWhatsNewPageOnUpdate = showWhatsNewPageOnUpdate;
    }
    
    public IntelliShellOptions getIntelliShellOptions() {
        return intelliShellOptions;
    }

    /** The client options of connections that use the global connection options. */
    public ClientOptions getConnectionOptions() {
        return connectionOptions;
    }

    /** The security options of connections that use the global security options. */
    public SecurityOptions getSecurityOptions() {
        return securityOptions;
    }

    /**
     * The SSH options of connections that use the global shell settings: a copy, so that what a
     * connection writes into its options does not change the defaults of the others.
     */
    public SshConfig getSshOptions() {
        return new SshConfig(sshOptions);
    }

    /** The IntelliShell defaults that a connection with the global shell settings follows. */
    public IntelliShellOptions getServerSettings() {
        // The same object as getIntelliShellOptions, not a copy.
        return intelliShellOptions;
    }
    
    public NodeContentProvider getAppSettingsStore() {
        return this.appSettingsStore;
    }
    
    public KerberosLinkListener getPersistentFlags() {
        return this.persistentFlags;
    }

    public int getMaxNumberBackOps() {
        return maxNumberBackOps;
    }

    public void setMaxNumberBackOps(int maxNumberBackOps) {
        this.maxNumberBackOps = maxNumberBackOps;
    }

    public String getEditorFontName() {
        return editorFontName;
    }

    public void setEditorFontName(String editorFontName) {
        this.editorFontName = editorFontName;
    }

    public int getEditorFontStyle() {
        return editorFontStyle;
    }

    public void setEditorFontStyle(int editorFontStyle) {
        this.editorFontStyle = editorFontStyle;
    }

    public int getEditorFontHeight() {
        return editorFontHeight;
    }

    public void setEditorFontHeight(int editorFontHeight) {
        this.editorFontHeight = editorFontHeight;
    }
    
    public int getEditorTabWidth() {
        return editorTabWidth;
    }

    public void setEditorTabWidth(int width) {
        editorTabWidth = width;
    }
    
    /**
     * Looks up the tool's source; when the lookup gives none, BUNDLED is recorded in the source
     * map, so this getter changes what the next save writes. The path then comes from
     * getToolExecutable.
     */
    @Override
    public HistoryRetention getToolExecutablePath(String toolName) {
        ToolSource source = ToolSource.fromPropertiesKey(toolExecutableSourceMap.get(toolName));
        if (source == null) {
            source = ToolSource.BUNDLED;
            toolExecutableSourceMap.put(toolName, source.getPropertiesKey());
        }
        return getToolExecutable(toolName, source);
    }

    public ShellConfig getMongoExecutable() {
        // Same rule for the shell under the "mongo" key, resolved through ShellLocator instead of
        // ToolLocator.
        ShellSource sourceMongo = ShellSource.fromPropertiesKey(toolExecutableSourceMap.get("mongo"));
        if (sourceMongo == null) {
            sourceMongo = ShellSource.BUNDLED;
            toolExecutableSourceMap.put("mongo", sourceMongo.getPropertiesKey());
        }
        return getMongoExecutableSource(sourceMongo);
    }

    /**
     * Finds the path saved for this tool and source; when ToolLocator.findConfig gives no config
     * for it, the bundled tool from ToolLocator.bundled is returned instead.
     */
    public HistoryRetention getToolExecutable(String toolName, ToolSource source) {
        HistoryRetention historyRetention = ToolLocator.findConfig(toolExecutablePathMap.get(HistoryRetention.keyFor(toolName, source)), false);
        if (historyRetention == null) {
            historyRetention = ToolLocator.bundled(toolName);
        }
        return historyRetention;
    }

    private ShellConfig getMongoExecutableSource(ShellSource shellSource) {
        // Same fallback for the shell: no config for the saved path gives ShellLocator.bundled.
        ShellConfig sc = ShellLocator.findConfig(toolExecutablePathMap.get(ShellConfig.keyFor(shellSource)), false);
        if (sc == null) {
            sc = ShellLocator.bundled();
        }
        return sc;
    }

    public void setToolExecutable(String toolName, ToolSource source, HistoryRetention historyRetention) {
        // A null source stores nothing; otherwise only the path is stored and the tool's recorded
        // source is left as it is.
        if (source == null) return;
        toolExecutablePathMap.put(HistoryRetention.keyFor(toolName ,source), historyRetention.getValue());
    }
    
    public void setToolExecutablePath(HistoryRetention historyRetention, boolean updateSource) {
        // Stores the path under the config's own key and, when asked, records its source too, so
        // getToolExecutablePath then resolves to it.
        toolExecutablePathMap.put(historyRetention.getKey(), historyRetention.getValue());
        if (updateSource) {
            setToolExecutableSource(historyRetention.getToolName(), historyRetention.getSource());
        }
    }

    public void setMongoExecutablePath(ShellConfig shellExecutablePath, boolean updateSource) {
        // Same for the shell, whose source goes into the "mongo" entry of the source map.
        toolExecutablePathMap.put(shellExecutablePath.getKey(), shellExecutablePath.getValue());
        if (updateSource) {
            toolExecutableSourceMap.put("mongo", shellExecutablePath.getSource().getPropertiesKey());
        }
    }
    
    public void setToolExecutableSource(String toolName, ToolSource source) {
        toolExecutableSourceMap.put(toolName, source.getPropertiesKey());
    }
    
    public String getFirstInstalledAppVersion() {
        return firstInstalledAppVersion;
    }
    
    public SimpleVersion getFirstInstalledVersionNumber() {
        if (firstInstalledAppVersion == null) {
            return null;
        } else {
            try {
                // Parses the part after the first '$': "abc$1.2.0" gives "1.2.0", and a string
                // without '$' is parsed whole, because indexOf gives -1 and the substring starts
                // at 0. A string that does not parse leaves the Optional empty, get throws, and
                // the error is logged with null returned.
                return SimpleVersion.fromString(firstInstalledAppVersion.substring(firstInstalledAppVersion.indexOf('$')+1)).get();
            } catch (Exception ex) {
                Logger.error(ex, String.format("Unable to obtain version number from %s", firstInstalledAppVersion));
                return null;
            }
        }
        
    }

    public void setFirstInstalledAppVersion(String firstInstalledAppVersion) {
        this.firstInstalledAppVersion = firstInstalledAppVersion;
    }
    
    public boolean isSendAnonymousTelemetry() {
        return sendAnonymousTelemetry;
    }
    
    public void setSendAnonymousTelemetry(boolean value) {
        sendAnonymousTelemetry = value;
    }

    /** Whether anonymous telemetry is on before the user or a policy has chosen. */
    public boolean isTelemetryEnabledByDefault() {
        return SEND_ANONYMOUS_TELEMETRY_DEFAULT;
    }

    /** The preferences kept in the store where dialogs remember the answers the user chose to keep. */
    public Preferences getPreferences() {
        return AppContext.current().getPreferences("RememberedChoices");
    }

    public Set<String> getAcceptedEulaVersions() {
        // Returns a copy, so callers cannot change the stored set through it.
        return new HashSet<>(acceptedEulaVersions);
    }

    public void setAcceptedEulaVersions(Set<String> acceptedEulaVersions) {
        // Keeps the given set object itself.
        this.acceptedEulaVersions = acceptedEulaVersions;
    }

    public Map<Feature, SimpleVersion> getDismissedNotifications() {
        // Returns the live map held by this object.
        return dismissedNotifications;
    }

    public void setDismissedNotifications(Map<String, String> dismissedNotifications) {
        // Adds to the current map. Entries whose version does not parse or whose name is not a
        // Feature are skipped without a log.
        dismissedNotifications.forEach((stringNotificationKey, stringVersion) -> {
            try {
                SimpleVersion version = SimpleVersion.fromString(stringVersion).orElse(null);
                Feature notificationKey = EnumUtils.getEnum(Feature.class, stringNotificationKey);
                if (version != null && notificationKey != null) {
                    this.dismissedNotifications.put(notificationKey, version);
                }
            } catch (Exception ignore) {
            }
        });
    }

    public ObjectIdType getDefaultIdType() {
        return this.defaultIdType;
    }

    public void setDefaultIdType(ObjectIdType defaultIdType) {
        this.defaultIdType = defaultIdType;
    }

    public boolean isRetainPrevAggregationResultTabs() {
        return this.retainPrevAggregationResultTabs;
    }

    public void setRetainPrevAggregationResultTabs(boolean newValue) {
        this.retainPrevAggregationResultTabs = newValue;
    }

    public boolean isRetainPrevMapReduceResultTabs() {
        return this.retainPrevMapReduceResultTabs;
    }

    public void setRetainPrevMapReduceResultTabs(boolean newValue) {
        this.retainPrevMapReduceResultTabs = newValue;
    }

    public boolean wasLoadFailed() {
        return this.lastLoadFailed;
    }

    public int getNumColsDocsView() {
        return numColsDocsView;
    }

    public void setNumColsDocsView(int num) {
        this.numColsDocsView = num;
    }

    public int getNumChildrenTreeView() {
        return numChildrenTreeView;
    }

    public void setNumChildrenTreeView(int num) {
        this.numChildrenTreeView = num;
    }

    public DefaultView getDefaultCollectionViewType() {
        return this.defaultCollectionViewType;
    }

    public void setDefaultCollectionViewType(DefaultView view) {
        // Reports the old and new view before assigning, while the old value is still in the
        // field; a null view throws from toString.
        Telemetry.INSTANCE.logChangedDefaultCollectionView(this.defaultCollectionViewType.toString(), view.toString());
        this.defaultCollectionViewType = view;
    }

    public int getPropertiesFileVersion() {
        return propertiesFileVersion;
    }

    public void setPropertiesFileVersion(int fileVersion) {
        // Changes only the in-memory value; toMap still writes the current format version.
        this.propertiesFileVersion = fileVersion;
    }

    public String getPropertiesPathString() {
        // toAbsolutePath resolves a relative path against the working directory.
        return this.propertiesPath.toAbsolutePath().toString();
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public SimpleVersion getLatestTrialVersion() {
        // Parses each stored string, drops those that do not parse and returns the highest by
        // major and minor, or null for an empty set.
        return trialsForVersions.stream()
                .map(SimpleVersion::fromString)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .max(SimpleVersion.ORDER_MAJOR_MINOR)
                .orElse(null);
    }
    
    public void addTrialVersion(SimpleVersion version) {
        // Only major and minor are kept, so two versions that differ only in later parts add the
        // same entry once.
        trialsForVersions.add(version.majorMinor());
    }
    
    Set<String> copyTrialsForVersions() {
        // A copy for toMap, so the written map does not share the set.
        return new HashSet<>(trialsForVersions);
    }
    
    void setTrialsForVersions(Set<String> newTrials) {
        // Keeps the given set object itself.
        trialsForVersions = newTrials;
    }
    
    public void setLicenseTampered(boolean lt) {
        isLicenseTampered = lt;
    }
    
    public boolean isLicenseTampered() {
        return isLicenseTampered;
    }

    public SimpleVersion getWhatsNewHighestVersionShown() {
        if (whatsNewHighestVersionShown == null) {
            return null;
        } 
        // A string that does not parse reads as null.
        return SimpleVersion.fromString(whatsNewHighestVersionShown).orElse(null);
    }
    
    public void setWhatsNewHighestVersionShown(SimpleVersion version) {
        // Null clears the value.
        whatsNewHighestVersionShown = version == null ? null : version.toPropertyString();
    }

    public HistoryLimit getBundledToolsVersionV2() {
        return bundledToolsVersionV2;
    }

    public void setBundledToolsVersionV2(HistoryLimit version) {
        bundledToolsVersionV2 = version;
    }

    public void setBundledShellVersion(ShellVersion version) {
        bundledShellVersion = version;
    }

    public ShellVersion getBundledShellVersion() {
        return bundledShellVersion;
    }

    public ScanOptions getDefaultSchemaScanOrder() {
        return defaultSchemaScanOrder;
    }

    public void setDefaultSchemaScanOrder(ScanOptions newValue) {
        this.defaultSchemaScanOrder = newValue;
    }

    public ValueDisplayMode2 getTableViewAutoSizeMode() {
        // Null reads as "OFF"; a stored name that is not a ValueDisplayMode2 constant makes
        // valueOf throw.
        return ValueDisplayMode2.valueOf(tableViewAutoSizeMode == null ? "OFF" : tableViewAutoSizeMode);
    }

    public void setTableViewAutoSizeMode(ValueDisplayMode2 newValue) {
        this.tableViewAutoSizeMode = newValue.toString();
    }

    public void setKeyStore(KeyStoreType newType) {
        keyStore = newType;
    }

    public KeyStoreType getKeyStore() {
        return keyStore;
    }

    public void setMaxHistorySize(int newSize) {
        // A non-positive size is logged and ignored. A valid one goes to all four history stores
        // at once, so they share one limit.
        if (newSize <= 0) {
            Logger.warn("History size cannot be non-positive integer");
            return;
        }
        maxHistorySize = newSize;
        CollectionViewStore.getInstance().setMaxSize(maxHistorySize);
        EditorHistoryStore.getInstance().setMaxSize(maxHistorySize);
        SqlHistoryStore.getInstance().setMaxSize(maxHistorySize);
        AggregationHistoryStore.getInstance().setMaxSize(maxHistorySize);
    }

    public int getMaxHistorySize() {
        // A value below 1, such as the 0 before any load, is replaced by HistoryStoreBase's
        // default and kept.
        if (maxHistorySize < 1) {
            maxHistorySize = HistoryStoreBase.getDefaultSize();
        }
        return maxHistorySize;
    }
    
    public void setToastNotificationDuration(long millis) { 
        toastNotificationDuration = millis; 
    }
    
    public long getToastNotificationDuration() {
        return toastNotificationDuration;
    }

    public boolean isMigrationFromSqlInstructions() {
        // Instruction flags are ints in appSettingsStore: the setters store 1 or 0 and the getters
        // answer true only for 1. All five such flag pairs here follow this rule.
        return appSettingsStore.getInt("migration_from_sql_instructions") == 1;
    }

    public void setMigrationFromSqlInstructions(boolean showInstructions) {
        int shouldShowMigrationInstructions = showInstructions ? 1 : 0;
        appSettingsStore.putInt("migration_from_sql_instructions", shouldShowMigrationInstructions);
    }

    public boolean isMigrationToSqlInstructions() {
        return appSettingsStore.getInt("migration_to_sql_instructions") == 1;
    }

    public void setMigrationToSqlInstructions(boolean showInstructions) {
        int shouldShowMigrationInstructions = showInstructions ? 1 : 0;
        appSettingsStore.putInt("migration_to_sql_instructions", shouldShowMigrationInstructions);
    }

    public boolean isTrackOpenedCollection() {
        return trackOpenedCollection;
    }

    public void setTrackOpenedCollection(boolean trackOpenedCollection) {
        this.trackOpenedCollection = trackOpenedCollection;
    }

    public int getRecentConnectionsLimit() {
        return recentConnectionsLimit;
    }

    public void setRecentConnectionsLimit(int recentConnectionsLimit) {
        this.recentConnectionsLimit = recentConnectionsLimit;
    }

    public boolean isReschemaInstructions() {
        return appSettingsStore.getInt("reschema_instructions") == 1;
    }

    public void setReschemaInstructions(boolean showInstructions) {
        int shouldShowReschemaInstructions = showInstructions ? 1 : 0;
        appSettingsStore.putInt("reschema_instructions", shouldShowReschemaInstructions);
    }

    public void setDataMaskingInstructions(boolean showInstructions) {
        int shouldShowMaskingInstructions = showInstructions ? 1 : 0;
        appSettingsStore.putInt("data_masking_instructions", shouldShowMaskingInstructions);
    }

    public boolean isDataMaskingInstructions() {
        return appSettingsStore.getInt("data_masking_instructions") == 1;
    }

    public void setAggregationInstructions(boolean appNewValue) {
        int shouldShowAggregationInstructions = appNewValue ? 1 : 0;
        appSettingsStore.putInt("aggregation_instructions", shouldShowAggregationInstructions);
    }

    public boolean isAggregationInstructions() {
        return appSettingsStore.getInt("aggregation_instructions") == 1;
    }

    public String getConnectionManagerSortColumn() {
        return connectionManagerSortColumn;
    }

    public void setConnectionManagerSortColumn(String connectionManagerSortColumn) {
        this.connectionManagerSortColumn = connectionManagerSortColumn;
    }

    public int getConnectionManagerSortDirection() {
        return connectionManagerSortDirection;
    }

    public void setConnectionManagerSortDirection(int connectionManagerSortDirection) {
        this.connectionManagerSortDirection = connectionManagerSortDirection;
    }

    void setWordWrapStates(Map<String, Boolean> states) {
        // Replaces the contents; the map object itself stays the same.
        wordWrapStates.clear();
        wordWrapStates.putAll(states);
    }

    Map<String, Boolean> getWordWrapStates() {
        return wordWrapStates;
    }

    public boolean isWordWrapEnabled(String tabId) {
        // A tab with no entry reads as false.
        return wordWrapStates.getOrDefault(tabId, false);
    }

    public void setWordWrapEnabled(String tabId, boolean isEnabled) {
        wordWrapStates.put(tabId, isEnabled);
    }

    public KeymapModel getShortcutManager() {
        return shortcutManager;
    }

    public void setShortcutManager(KeymapModel shortcutManager) {
        this.shortcutManager = shortcutManager;
    }

    public boolean isQueryBuilderAutoCompletion() {
        return queryBuilderAutoCompletion;
    }

    public void setQueryBuilderAutoCompletion(boolean queryBuilderAutoCompletion) {
        this.queryBuilderAutoCompletion = queryBuilderAutoCompletion;
    }
    
    public boolean isAutoOpenVQB() {
        // When unset, derive the value from the VQB toolbar setting
        if (autoOpenVQB == null) {
            // The derived value is stored through the setter, so it is saved and a later change of
            // the toolbar setting no longer affects it.
            setAutoOpenVQB(Objects.equals(getToolbarSetting(ToolbarSetting.VQB), "B"));
        }
        return autoOpenVQB;
    }

    public void setAutoOpenVQB(boolean autoOpenVQB) {
        this.autoOpenVQB = autoOpenVQB;
    }

    public boolean isShowFunctionsInConnectionTree() {
        return showFunctionsInConnectionTree;
    }

    public void setShowFunctionsInConnectionTree(boolean showFunctionsInConnectionTree) {
        this.showFunctionsInConnectionTree = showFunctionsInConnectionTree;
    }

    public boolean isShowUsersInConnectionTree() {
        return showUsersInConnectionTree;
    }

    public void setShowUsersInConnectionTree(boolean showUsersInConnectionTree) {
        this.showUsersInConnectionTree = showUsersInConnectionTree;
    }

    public boolean isShowRolesInConnectionTree() {
        return showRolesInConnectionTree;
    }

    public void setShowRolesInConnectionTree(boolean showRolesInConnectionTree) {
        this.showRolesInConnectionTree = showRolesInConnectionTree;
    }

    public Map<String, Integer> getMongoConnectionManagerColumnWidths() {
        return mongoConnectionManagerColumnWidths;
    }

    public void setMongoConnectionManagerColumnWidths(Map<String, Integer> mongoConnectionManagerColumnWidths) {
        this.mongoConnectionManagerColumnWidths.clear();
        this.mongoConnectionManagerColumnWidths.putAll(mongoConnectionManagerColumnWidths);
    }

    public Map<String, Integer> getSqlConnectionManagerColumnWidths() {
        return sqlConnectionManagerColumnWidths;
    }

    public void setSqlConnectionManagerColumnWidths(Map<String, Integer> sqlConnectionManagerColumnWidths) {
        this.sqlConnectionManagerColumnWidths.clear();
        this.sqlConnectionManagerColumnWidths.putAll(sqlConnectionManagerColumnWidths);
    }

    public boolean isAutoActivationStatusOnSqlTab() {
        return autoActivationStatusOnSqlTab;
    }

    public void setAutoActivationStatusOnSqlTab(boolean autoActivationStatusOnSqlTab) {
        // Delegates with needSave set, which saves the shared instance from getInstance rather
        // than this object.
        setAutoActivationStatusOnSqlTab(autoActivationStatusOnSqlTab, true);
    }

    public void setAutoActivationStatusOnSqlTab(boolean autoActivationStatusOnSqlTab, boolean needSave) {
        this.autoActivationStatusOnSqlTab = autoActivationStatusOnSqlTab;
        if (needSave) {
            getInstance().save();
        }
    }

    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return autoRunDefaultIntelliShellQuery;
    }

    public void setAutoRunDefaultIntelliShellQuery(Boolean autoRunDefaultIntelliShellQuery) {
        this.autoRunDefaultIntelliShellQuery = autoRunDefaultIntelliShellQuery;
    }

    public String getLastOpenedFilePath() {
        return lastOpenedFilePath;
    }

    public void setLastOpenedFilePath(String lastOpenedFilePath) {
        this.lastOpenedFilePath = lastOpenedFilePath;
    }

    public SimpleVersion getVersionFeaturesShown() {
        if (versionFeaturesShown == null) {
            return null;
        }
        return SimpleVersion.fromString(versionFeaturesShown).orElse(null);
    }

    public void setVersionFeaturesShown(SimpleVersion version) {
        versionFeaturesShown = version == null ? null : version.toPropertyString();
    }

    public int getToolbarIconsSize() {
        return toolbarIconsSize;
    }

    public void setToolbarIconsSize(int toolbarIconsSize) {
        this.toolbarIconsSize = toolbarIconsSize;
    }

    public boolean isToolbarShowLabels() {
        return toolbarShowLabels;
    }

    public void setToolbarShowLabels(boolean toolbarShowLabels) {
        this.toolbarShowLabels = toolbarShowLabels;
    }

    public boolean isAutoCompleteBracketPairs() {
        return autoCompleteBracketPairs;
    }

    public void setAutoCompleteBracketPairs(boolean autoCompleteBracketPairs) {
        this.autoCompleteBracketPairs = autoCompleteBracketPairs;
    }

    public CipherMode getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(CipherMode encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public boolean isEnableCollectionHistory() {
        return enableCollectionHistory;
    }

    public Optional<Boolean> getCollectionHistoryWasInUse() {
        // -1 gives empty, 1 gives true, and any other value, such as 0, gives false.
        return collectionHistoryWasInUse == -1 ? Optional.empty() : Optional.of(collectionHistoryWasInUse == 1 ? true : false);
    }

    public void setCollectionHistoryWasInUse(boolean collectionHistoryWasInUse) {
        // Stores 1 or 0, so once set the value never returns to the unset -1.
        this.collectionHistoryWasInUse = collectionHistoryWasInUse ? 1 : 0;
    }

    public void setEnableCollectionHistory(boolean enableCollectionHistory) {
        this.enableCollectionHistory = enableCollectionHistory;
    }

    public boolean isPurgeCollectionHistoryByDateLimit() {
        return this.enablePurgeCollectionHistoryByDateLimit;
    }
    
    public void setPurgeCollectionHistoryByDateLimit(boolean enablePurgeCollectionHistoryByDateLimit) {
        this.enablePurgeCollectionHistoryByDateLimit = enablePurgeCollectionHistoryByDateLimit;
    }
    
    public boolean isPurgeCollectionHistoryBySizeLimit() {
        return this.enablePurgeCollectionHistoryBySizeLimit;
    }
    
    public void setPurgeCollectionHistoryBySizeLimit(boolean enablePurgeCollectionHistoryBySizeLimit) {
        this.enablePurgeCollectionHistoryBySizeLimit = enablePurgeCollectionHistoryBySizeLimit;
    }
    
    public void setCollectionHistoryPurgePeriod(String collectionHistoryPurgePeriod) {
        this.collectionHistoryPurgePeriod = collectionHistoryPurgePeriod;
    }
    
    public String getCollectionHistoryPurgePeriod() {
        return collectionHistoryPurgePeriod;
    }
    
    public void setCollectionHistoryLimit(String collectionHistoryLimit) {
        this.collectionHistoryLimit = collectionHistoryLimit;
    }

    public String getCollectionHistoryLimit() {
        return collectionHistoryLimit;
    }

    public String getDateShownFreeUserNotification1() {
        return dateShownFreeUserNotification1;
    }
    
    public void setDateShownFreeUserNotification1(String dateShownFreeUserNotification1) {
        this.dateShownFreeUserNotification1 = dateShownFreeUserNotification1;
    }
    
    public String getDateShownFreeUserNotification2() {
        return dateShownFreeUserNotification2;
    }
    
    public void setDateShownFreeUserNotification2(String dateShownFreeUserNotification2) {
        this.dateShownFreeUserNotification2 = dateShownFreeUserNotification2;
    }
    
    public String getDateShownFreeUserNotification3() {
        return dateShownFreeUserNotification3;
    }
    
    public void setDateShownFreeUserNotification3(String dateShownFreeUserNotification3) {
        this.dateShownFreeUserNotification3 = dateShownFreeUserNotification3;
    }
    
    public Map<String, String> getCurrentTestingActions(){
        // Returns the live map held by this object.
        return currentTestingActions;
    }
    
    public void setCurrentTestingActions(Map<String, String> actions) {
        // Replaces the contents; the map object itself stays the same.
        currentTestingActions.clear();
        currentTestingActions.putAll(actions);
    }
    
    public void ensureToolGroupsPresent() {
        // Adds an entry only for settings that have none, so stored choices are kept. When the
        // first installed version is known and is not at least the version that introduced the
        // setting, the default group is used; otherwise, including when no first version is
        // recorded, the group supplier decides.
        for (ToolbarSetting tbs : ToolbarSetting.values()) {
            String prop = tbs.getPropertyString();
            if (!currentTestingActions.containsKey(prop)) {
              
                SimpleVersion firstInstalledVersion = getFirstInstalledVersionNumber();
                if (firstInstalledVersion!= null && firstInstalledVersion.isNotAtLeast(tbs.getVersionIntroduced())) {
                    currentTestingActions.put(prop, tbs.getDefaultGroup());
                } else {
                    currentTestingActions.put(prop, (String) tbs.getGroupSupplier().get());
                }
            }
        }
    }
    
    public String getToolbarSetting(ToolbarSetting tbs) {
        // GlobalToolbar and FeatureTour always answer their default group; other settings read the
        // map and give null until ensureToolGroupsPresent has filled them.
        if (tbs.equals(ToolbarSetting.GlobalToolbar) || tbs.equals(ToolbarSetting.FeatureTour)) {
            return tbs.getDefaultGroup();
        } else {
            return currentTestingActions.get(tbs.getPropertyString());
        }
    }

    public boolean isDoNotShowTeamSharingIntroTab() {
        return doNotShowTeamSharingIntroTab;
    }

    public void setDoNotShowTeamSharingIntroTab(boolean doNotShowTeamSharingIntroTab) {
        this.doNotShowTeamSharingIntroTab = doNotShowTeamSharingIntroTab;
    }

    public boolean isEnableTeamSharing() {
        return enableTeamSharing;
    }

    public void setEnableTeamSharing(boolean enableTeamSharing) {
        this.enableTeamSharing = enableTeamSharing;
    }

    public boolean isHasFinishedOnboarding() {
        return hasFinishedOnboarding;
    }

    public void setHasFinishedOnboarding(boolean hasFinishedOnboarding) {
        this.hasFinishedOnboarding = hasFinishedOnboarding;
    }

    public boolean isMyResourcesPaneExpanded() {
        return myResourcesPaneExpanded;
    }

    public void setMyResourcesPaneExpanded(boolean myResourcesPaneExpanded) {
        this.myResourcesPaneExpanded = myResourcesPaneExpanded;
    }

    public boolean isClearHistoryOnOpen() {
        return clearHistoryOnOpen;
    }

    public boolean isClearHistoryOnClose() {
        return clearHistoryOnClose;
    }

    public boolean isExitWithoutConfirmation() {
        return exitWithoutConfirmation;
    }

    public boolean isIncludeByDefault() {
        return includeByDefault;
    }

    public void setIncludeByDefault(boolean includeByDefault) {
        this.includeByDefault = includeByDefault;
    }

    public boolean isKeepNavigatorLayout() {
        return keepNavigatorLayout;
    }

    /** True when the activation wizard completed on the machine with this id. */
    public boolean isRegistered(String machineId) {
        return this.machineId != null && this.machineId.equals(machineId);
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setLicenseFilePath(String licenseFilePath) {
        this.licenseFilePath = licenseFilePath;
    }

    public boolean isShowCollectionInTitle() {
        return showCollectionInTitle;
    }

    public boolean isStartupNoticePending() {
        return startupNoticePending;
    }

    public void setStartupNoticePending(boolean startupNoticePending) {
        this.startupNoticePending = startupNoticePending;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public int getTimeoutSetting() {
        return intelliShellTimeout;
    }

    public void setTimeoutSetting(int seconds) {
        this.intelliShellTimeout = seconds;
    }

    public int getWorkerThreadCount() {
        return workerThreadCount;
    }

    /** Where the IntelliShell finds the mongo shell; a missing source is recorded as BUNDLED. */
    public ShellSource getShellMode() {
        return getMongoExecutable().getSource();
    }

    public void setShellMode(ShellSource source) {
        // Changes only the source; the saved paths stay, and getMongoExecutable resolves the path
        // saved for the new source or falls back to the bundled shell.
        toolExecutableSourceMap.put("mongo", source.getPropertiesKey());
    }

    /**
     * Whether the tool groups introduced with the given version apply. As in
     * ensureToolGroupsPresent, they do unless the first installed version predates it.
     */
    public boolean isTestGroupActiveFor(SimpleVersion introduced) {
        SimpleVersion firstInstalledVersion = getFirstInstalledVersionNumber();
        // With no recorded first version the groups apply; otherwise they apply when that version
        // is at least the given one.
        return firstInstalledVersion == null || !firstInstalledVersion.isNotAtLeast(introduced);
    }

    /** True when saving is on and the properties file can be written. */
    public boolean isWritable() {
        // A file that does not exist yet counts as writable; the parent directory is not checked
        // here.
        return saveEnabled && propertiesPath != null
                && (!java.nio.file.Files.exists(propertiesPath) || java.nio.file.Files.isWritable(propertiesPath));
    }

    /** The proxy that the JVM's proxy system properties name, or Proxy.NO_PROXY. */
    public Proxy systemProxy() {
        // The https host property wins over the http one; without either, or with an empty value,
        // no proxy is used.
        String host = System.getProperty("https.proxyHost", System.getProperty("http.proxyHost"));
        if (Strings.isNullOrEmpty(host)) {
            return Proxy.NO_PROXY;
        }
        // The port follows the same https-then-http order, with 80 as the last fallback, so with
        // no port property at all the port is 80.
        int port = Integer.getInteger("https.proxyPort", Integer.getInteger("http.proxyPort", 80));
        return new Proxy(Proxy.Type.HTTP, new java.net.InetSocketAddress(host, port));
    }

    // Lists the names of the properties that differ between the two instances
    private static List<String> diffProperties(AppSettings a1, AppSettings a2) {
        // When save calls it, a1 is the file's earlier state and a2 this object. Only the fields
        // listed here are compared, so a change to any other field produces no name; most names
        // are the file keys, while some fields are reported under other names.
        List<String> differentProperties = new ArrayList<>();
        if (!Objects.equals(a1.readOnlyLockPreset, a2.readOnlyLockPreset)) {
            differentProperties.add(KEY_READ_ONLY_LOCK_PRESET);
        }
        if (!Objects.equals(a1.anonymousId, a2.anonymousId)) {
            differentProperties.add("installationUUID");
        }
        if (!Objects.equals(a1.showDbInCollectionsTab, a2.showDbInCollectionsTab)) {
            differentProperties.add("showDbInCollectionTabs");
        }
        if (!Objects.equals(a1.hasImportedExternalConnections, a2.hasImportedExternalConnections)) {
            differentProperties.add(KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS);
        }
        if (!Objects.equals(a1.theme, a2.theme)) {
            differentProperties.add(KEY_THEME);
        }
        if (!Objects.equals(a1.defaultDocumentsView, a2.defaultDocumentsView)) {
            differentProperties.add("defaultDocumentsView");
        }
        if (!Objects.equals(a1.initNumDocsInDocsView, a2.initNumDocsInDocsView)) {
            differentProperties.add(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW);
        }
        if (!Objects.equals(a1.useMongoRcFile, a2.useMongoRcFile)) {
            differentProperties.add("isUseMongoRcFile");
        }
        if (!Objects.equals(a1.mongoRcFilePath, a2.mongoRcFilePath)) {
            differentProperties.add("mongoRcFilePath");
        }
        if (!Objects.equals(a1.dateDisplayTimeZone, a2.dateDisplayTimeZone)) {
            differentProperties.add("dateDisplayTimeZone");
        }
        if (!Objects.equals(a1.dateDisplayFormat, a2.dateDisplayFormat)) {
            differentProperties.add(KEY_DATE_DISPLAY_FORMAT);
        }
        if (!Objects.equals(a1.checkForUpdatesCommercial, a2.checkForUpdates)) {
            differentProperties.add(KEY_CHECK_FOR_UPDATES);
        }
        if (!Objects.equals(a1.disableBackgroundUpdater, a2.disableBackgroundUpdater)) {
            differentProperties.add("autoDownloadUpdatesInBackground");
        }
        if (!Objects.equals(a1.showProjectionSort, a2.showProjectionSort)) {
            differentProperties.add(KEY_SHOW_PROJECTION_SORT);
        }
        if (!Objects.equals(a1.showTypeIconsTreeView, a2.showTypeIconsTreeView)) {
            differentProperties.add(KEY_SHOW_TYPE_ICONS_TREE_VIEW);
        }
        if (!Objects.equals(a1.showTypeIconsTableView, a2.showTypeIconsTableView)) {
            differentProperties.add(KEY_SHOW_TYPE_ICONS_TABLE_VIEW);
        }
        if (!Objects.equals(a1.showTypeColorsTreeView, a2.showTypeColorsTreeView)) {
            differentProperties.add(KEY_SHOW_TYPE_COLORS_TREE_VIEW);
        }
        if (!Objects.equals(a1.showTypeColorsTableView, a2.showTypeColorsTableView)) {
            differentProperties.add(KEY_SHOW_TYPE_COLORS_TABLE_VIEW);
        }
        if (!Objects.equals(a1.expandEmbeddedFieldsTableView, a2.expandEmbeddedFieldsTableView)) {
            differentProperties.add(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW);
        }
        if (!Objects.equals(a1.proxyEnabled, a2.proxyEnabled)) {
            differentProperties.add(KEY_PROXY_ENABLED);
        }
        if (!Objects.equals(a1.proxyProtocol, a2.proxyProtocol)) {
            differentProperties.add(KEY_PROXY_PROTOCOL);
        }
        if (!Objects.equals(a1.proxyHost, a2.proxyHost)) {
            differentProperties.add(KEY_PROXY_HOST);
        }
        if (!Objects.equals(a1.proxyPort, a2.proxyPort)) {
            differentProperties.add(KEY_PROXY_PORT);
        }
        if (!Objects.equals(a1.useDifferentProxyConfigForLicenseManager, a2.useDifferentProxyConfigForLicenseManager)) {
            differentProperties.add(KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER);
        }
        if (!Objects.equals(a1.proxyConfigForLicenseManager, a2.proxyConfigForLicenseManager)) {
            differentProperties.add(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER);
        }
        if (!Objects.equals(a1.allowMultipleCollectionTabs, a2.allowMultipleCollectionTabs)) {
            differentProperties.add(KEY_ALLOW_MULTIPLE_COLLECTION_TABS);
        }
        if (!Objects.equals(a1.startupWithCM, a2.startupWithCM)) {
            differentProperties.add("showConnectionManagerOnStartup");
        }
        if (!Objects.equals(a1.autoExpandFirstDoc, a2.autoExpandFirstDoc)) {
            differentProperties.add("isAutoExpandFirstDoc");
        }
        if (!Objects.equals(a1.saveApplicationState, a2.saveApplicationState)) {
            differentProperties.add(KEY_SAVE_APPLICATION_STATE);
        }
        if (!Objects.equals(a1.showWhatsNewPageOnUpdate, a2.showWhatsNewPageOnUpdate)) {
            differentProperties.add(KEY_SHOW_WHATS_NEW_ON_UPDATE);
        }
        if (!Objects.equals(a1.maxNumberBackOps, a2.maxNumberBackOps)) {
            differentProperties.add("maxNumBackOps");
        }
        if (!Objects.equals(a1.editorFontName, a2.editorFontName)) {
            differentProperties.add(KEY_EDITOR_FONT_NAME);
        }
        if (!Objects.equals(a1.editorFontStyle, a2.editorFontStyle)) {
            differentProperties.add(KEY_EDITOR_FONT_STYLE);
        }
        if (!Objects.equals(a1.editorFontHeight, a2.editorFontHeight)) {
            differentProperties.add(KEY_EDITOR_FONT_HEIGHT);
        }
        if (!Objects.equals(a1.editorTabWidth, a2.editorTabWidth)) {
            differentProperties.add(KEY_EDITOR_TAB_WIDTH);
        }
        if (!Objects.equals(a1.firstInstalledAppVersion, a2.firstInstalledAppVersion)) {
            differentProperties.add(KEY_FIRST_INSTALLED_APP_VERSION);
        }
        if (!Objects.equals(a1.sendAnonymousTelemetry, a2.sendAnonymousTelemetry)) {
            differentProperties.add("sendAnonymousTelemetryData");
        }
        if (!Objects.equals(a1.acceptedEulaVersions, a2.acceptedEulaVersions)) {
            differentProperties.add(KEY_ACCEPTED_EULA_VERSIONS);
        }
        if (!Objects.equals(a1.defaultIdType, a2.defaultIdType)) {
            differentProperties.add(KEY_DEFAULT_ID_TYPE);
        }
        if (!Objects.equals(a1.retainPrevAggregationResultTabs, a2.retainPrevAggregationResultTabs)) {
            differentProperties.add("retainPreviousAggregationResultTabs");
        }
        if (!Objects.equals(a1.retainPrevMapReduceResultTabs, a2.retainPrevMapReduceResultTabs)) {
            differentProperties.add("retainPreviousMapReduceResultTabs");
        }
        if (!Objects.equals(a1.numColsDocsView, a2.numColsDocsView)) {
            differentProperties.add(KEY_NUM_COLS_DOCS_VIEW);
        }
        if (!Objects.equals(a1.numChildrenTreeView, a2.numChildrenTreeView)) {
            differentProperties.add(KEY_NUM_CHILDREN_TREE_VIEW);
        }
        if (!Objects.equals(a1.defaultCollectionViewType, a2.defaultCollectionViewType)) {
            differentProperties.add("defaultCollectionView");
        }
        if (!Objects.equals(a1.propertiesFileVersion, a2.propertiesFileVersion)) {
            differentProperties.add("originalVersion");
        }
        if (!Objects.equals(a1.userFirstName, a2.userFirstName)) {
            differentProperties.add(KEY_USER_FIRST_NAME);
        }
        if (!Objects.equals(a1.userLastName, a2.userLastName)) {
            differentProperties.add(KEY_USER_LAST_NAME);
        }
        if (!Objects.equals(a1.userEmail, a2.userEmail)) {
            differentProperties.add(KEY_USER_EMAIL);
        }
        if (!Objects.equals(a1.trialsForVersions, a2.trialsForVersions)) {
            differentProperties.add(KEY_TRIALS_FOR_VERSIONS);
        }
        if (!Objects.equals(a1.isLicenseTampered, a2.isLicenseTampered)) {
            differentProperties.add(KEY_IS_LICENSE_TAMPERED);
        }
        if (!Objects.equals(a1.defaultSchemaScanOrder, a2.defaultSchemaScanOrder)) {
            differentProperties.add(KEY_DEFAULT_SCHEMA_SCAN_ORDER);
        }
        if (!Objects.equals(a1.tableViewAutoSizeMode, a2.tableViewAutoSizeMode)) {
            differentProperties.add(KEY_TABLE_VIEW_AUTO_SIZE_MODE);
        }
        if (!Objects.equals(a1.maxHistorySize, a2.maxHistorySize)) {
            differentProperties.add(KEY_MAX_HISTORY_SIZE);
        }
        if (!Objects.equals(a1.toastNotificationDuration, a2.toastNotificationDuration)) {
            differentProperties.add(KEY_TOAST_NOTIFICATION_DURATION);
        }
        if (!Objects.equals(a1.connectionManagerSortColumn, a2.connectionManagerSortColumn)) {
            differentProperties.add(KEY_CONNECTION_MANAGER_SORT_COLUMN);
        }
        if (!Objects.equals(a1.connectionManagerSortDirection, a2.connectionManagerSortDirection)) {
            differentProperties.add(KEY_CONNECTION_MANAGER_SORT_DIRECTION);
        }
        if (!Objects.equals(a1.wordWrapStates, a2.wordWrapStates)) {
            differentProperties.add(KEY_WORD_WRAP_STATES);
        }
        if (!Objects.equals(a1.shortcutManager, a2.shortcutManager)) {
            differentProperties.add(KEY_SHORTCUT_MANAGER);
        }
        if (!Objects.equals(a1.intelliShellOptions.isCacheEnabled(), a2.intelliShellOptions.isCacheEnabled())) {
            differentProperties.add(KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT);
        }
        if (!Objects.equals(a1.autoOpenVQB, a2.autoOpenVQB)) {
            differentProperties.add("isAutoOpenVQB");
        }
        if (!Objects.equals(a1.trackOpenedCollection, a2.trackOpenedCollection)) {
            differentProperties.add(KEY_TRACK_OPENED_COLLECTION);
        }
        if (!Objects.equals(a1.queryBuilderAutoCompletion, a2.queryBuilderAutoCompletion)) {
            differentProperties.add("isQueryBuilderAutoCompletionEnabled");
        }
        if (!Objects.equals(a1.showFunctionsInConnectionTree, a2.showFunctionsInConnectionTree)) {
            differentProperties.add(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE);
        }
        if (!Objects.equals(a1.showUsersInConnectionTree, a2.showUsersInConnectionTree)) {
            differentProperties.add(KEY_SHOW_USERS_IN_CONNECTION_TREE);
        }
        if (!Objects.equals(a1.showRolesInConnectionTree, a2.showRolesInConnectionTree)) {
            differentProperties.add(KEY_SHOW_ROLES_IN_CONNECTION_TREE);
        }
        if (!Objects.equals(a1.bundledShellVersion, a2.bundledShellVersion)) {
            differentProperties.add(KEY_BUNDLED_SHELL_VERSION);
        }
        if (!Objects.equals(a1.bundledToolsVersionV2, a2.bundledToolsVersionV2)) {
            differentProperties.add(KEY_BUNDLED_TOOLS_VERSION_V2);
        }
        if (!Objects.equals(a1.intelliShellOptions.isQueryAssistByDefault(), a2.intelliShellOptions.isQueryAssistByDefault())) {
            differentProperties.add(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT);
        }
        if (!Objects.equals(a1.mongoConnectionManagerColumnWidths, a2.mongoConnectionManagerColumnWidths)) {
            differentProperties.add(KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS);
        }
        if (!Objects.equals(a1.sqlConnectionManagerColumnWidths, a2.sqlConnectionManagerColumnWidths)) {
            differentProperties.add(KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS);
        }
        if (!Objects.equals(a1.autoActivationStatusOnSqlTab, a2.autoActivationStatusOnSqlTab)) {
            differentProperties.add(KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB);
        }
        if (!Objects.equals(a1.showNonCommTerms, a2.showNonCommTerms)) {
            differentProperties.add(KEY_SHOW_NON_COMM_TERMS);
        }
        if (!Objects.equals(a1.showValueSearchAdvancedOptions, a2.showValueSearchAdvancedOptions)) {
            differentProperties.add(KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS);
        }
        if (!Objects.equals(a1.lastOpenedFilePath, a2.lastOpenedFilePath)) {
            differentProperties.add(KEY_LAST_OPENED_FILE_PATH);
        }
        if (!Objects.equals(a1.autoRunDefaultIntelliShellQuery, a2.autoRunDefaultIntelliShellQuery)) {
            differentProperties.add(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY);
        }
        if (!Objects.equals(a1.versionFeaturesShown, a2.versionFeaturesShown)) {
            differentProperties.add(KEY_VERSION_FEATURES_SHOWN);
        }
        if (!Objects.equals(a1.toolbarIconsSize, a2.toolbarIconsSize)) {
            differentProperties.add(KEY_TOOLBAR_ICONS_SIZE);
        }
        if (!Objects.equals(a1.toolbarShowLabels, a2.toolbarShowLabels)) {
            differentProperties.add(KEY_TOOLBAR_SHOW_LABELS);
        }
        if (!Objects.equals(a1.numberingTableViewEnabled, a2.numberingTableViewEnabled)) {
            differentProperties.add(KEY_NUMBERING_TABLE_VIEW_ENABLED);
        }
        if (!Objects.equals(a1.switchShellDefaultVersion42To50, a2.switchShellDefaultVersion42To50)) {
            differentProperties.add(KEY_SWITCH_SHELL_DEFAULT_42_TO_50);
        }
        if (!Objects.equals(a1.switchToolDefaultVersion42To1005, a2.switchToolDefaultVersion42To1005)) {
            differentProperties.add(KEY_SWITCH_TOOL_DEFAULT_42_TO_1005);
        }
        if (!Objects.equals(a1.startupWithBundledToolsUpdate, a2.startupWithBundledToolsUpdate)) {
            differentProperties.add(KEY_STARTUP_WITH_BUNDLED_TOOLS_UPDATE);
        }
        if (!Objects.equals(a1.switchShellVersionSH15, a2.switchShellVersionSH15)) {
            differentProperties.add(KEY_SWITCH_SHELL_VERSION_SH15);
        }
        if (!Objects.equals(a1.switchToolVersionTo1005, a2.switchToolVersionTo1005)) {
            differentProperties.add(KEY_SWITCH_TOOL_DEFAULT_42_TO_1005);
        }
        if (!Objects.equals(a1.shouldLimitIntelliShellResultTabs, a2.shouldLimitIntelliShellResultTabs)) {
            differentProperties.add(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS);
        }
        if (!Objects.equals(a1.maxNumOfIntelliShellOutputTabs, a2.maxNumOfIntelliShellOutputTabs)) {
            differentProperties.add(KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS);
        }
        if (!Objects.equals(a1.autoCompleteBracketPairs, a2.autoCompleteBracketPairs)) {
            differentProperties.add(KEY_AUTO_COMPLETE_BRACKET_PAIRS);
        }
        if (!Objects.equals(a1.encryptionMode, a2.encryptionMode)) {
            differentProperties.add(KEY_ENCRYPTION_MODE);
        }
        if (!Objects.equals(a1.enableCollectionHistory, a2.enableCollectionHistory)) {
            differentProperties.add(KEY_ENABLE_COLLECTION_HISTORY);
        }
        if (!Objects.equals(a1.collectionHistoryWasInUse, a2.collectionHistoryWasInUse)) {
            differentProperties.add(KEY_COLLECTION_HISTORY_WAS_IN_USE);
        }
        if (!Objects.equals(a1.enablePurgeCollectionHistoryByDateLimit, a2.enablePurgeCollectionHistoryByDateLimit)) {
            differentProperties.add(KEY_PURGE_HISTORY_BY_DATE_LIMIT);
        }
        if (!Objects.equals(a1.enablePurgeCollectionHistoryBySizeLimit, a2.enablePurgeCollectionHistoryBySizeLimit)) {
            differentProperties.add(KEY_PURGE_HISTORY_BY_SIZE_LIMIT);
        }
        if (!Objects.equals(a1.collectionHistoryPurgePeriod, a2.collectionHistoryPurgePeriod)) {
            differentProperties.add(KEY_COLLECTION_HISTORY_PURGE_PERIOD);
        }
        if (!Objects.equals(a1.collectionHistoryLimit, a2.collectionHistoryLimit)) {
            differentProperties.add(KEY_COLLECTION_HISTORY_LIMIT);
        }
        if (!Objects.equals(a1.dateShownFreeUserNotification1, a2.dateShownFreeUserNotification1)) {
            differentProperties.add(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1);
        }
        if (!Objects.equals(a1.dateShownFreeUserNotification2, a2.dateShownFreeUserNotification2)) {
            differentProperties.add(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2);
        }
        if (!Objects.equals(a1.dateShownFreeUserNotification3, a2.dateShownFreeUserNotification3)) {
            differentProperties.add(KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3);
        }
        if (!Objects.equals(a1.currentTestingActions, a2.currentTestingActions)) {
            differentProperties.add(KEY_CURRENT_TESTING_ACTIONS);
        }
        if (!Objects.equals(a1.treeViewColorDefinitions, a2.treeViewColorDefinitions)) {
            differentProperties.add(KEY_TREE_VIEW_COLOR_DEFINITIONS);
        }
        if (!Objects.equals(a1.tableViewColorDefinitions, a2.tableViewColorDefinitions)) {
            differentProperties.add(KEY_TABLE_VIEW_COLOR_DEFINITIONS);
        }
        if (!Objects.equals(a1.editorColorDefinitions, a2.editorColorDefinitions)) {
            differentProperties.add(KEY_EDITOR_COLOR_DEFINITIONS);
        }
        if (!Objects.equals(a1.lastLoadedFileNameOracleJDBC, a2.lastLoadedFileNameOracleJDBC)) {
            differentProperties.add(KEY_LAST_LOADED_ORACLE_JDBC);
        }
        if (!Objects.equals(a1.lastLoadedFileNameDB2JDBC, a2.lastLoadedFileNameDB2JDBC)) {
            differentProperties.add(KEY_LAST_LOADED_DB2_JDBC);
        }
        if (!Objects.equals(a1.lastLoadedFileNameSybaseJDBC, a2.lastLoadedFileNameSybaseJDBC)) {
            differentProperties.add(KEY_LAST_LOADED_SYBASE_JDBC);
        }
        if (!Objects.equals(a1.doNotShowTeamSharingIntroTab, a2.doNotShowTeamSharingIntroTab)) {
            differentProperties.add(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB);
        }
        if (!Objects.equals(a1.enableTeamSharing, a2.enableTeamSharing)) {
            differentProperties.add(KEY_ENABLE_TEAM_SHARING);
        }
        if (!Objects.equals(a1.queryManagerSortColumn, a2.queryManagerSortColumn)) {
            differentProperties.add(KEY_QUERY_MANAGER_SORT_COLUMN);
        }
        if (!Objects.equals(a1.queryManagerSortDirection, a2.queryManagerSortDirection)) {
            differentProperties.add(KEY_QUERY_MANAGER_SORT_DIRECTION);
        }
        if (!Objects.equals(a1.hasFinishedOnboarding, a2.hasFinishedOnboarding)) {
            differentProperties.add(KEY_HAS_FINISHED_ONBOARDING);
        }
        if (!Objects.equals(a1.myResourcesPaneExpanded, a2.myResourcesPaneExpanded)) {
            differentProperties.add(KEY_MY_RESOURCES_PANE_EXPANDED);
        }

        return differentProperties;
    }

    /**
     * Replaces the resettable keys in this object's map with values from a new, unloaded
     * AppSettings and loads the result back into this object without saving. Map.replace only
     * touches keys already in the current map. The defaults object's toMap creates an installation
     * id, and since KEY_ANONYMOUS_ID is resettable, this object takes that id. fillFromMap merges
     * into sets and maps it does not clear, such as the task monitor filter ops.
     */
    public void resetToDefaults() {
        Map<String, Object> currentMap = toMap();
        List<String> resettableKeys = getResettableKeys();
        Map<String, Object> defaultMap = (new AppSettings()).toMap();
        for (String key : resettableKeys) {
            currentMap.replace(key, defaultMap.get(key));
        }
        // A replaced value that is null goes through the normal load rules; for example a
        // saveApplicationState key now holding null falls back to saveApplicationStateDefault.
        fillFromMap(currentMap);
    }

    /**
     * Keys reset by resetToDefaults; keys left out, such as EULA acceptance, license details and
     * user names, keep their current values.
     */
    private List<String> getResettableKeys() {
        List<String> resettableKeys = new ArrayList<>();
        resettableKeys.add(KEY_THEME);
        resettableKeys.add(KEY_DEFAULT_COLLECTION_VIEW_TYPE);

        resettableKeys.add(KEY_DATE_DISPLAY_TZ);
        resettableKeys.add(KEY_DATE_DISPLAY_FORMAT);
        resettableKeys.add(KEY_AUTO_COMPLETE_BRACKET_PAIRS);

        resettableKeys.add(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW);
        resettableKeys.add(KEY_SAVE_APPLICATION_STATE);
        resettableKeys.add(KEY_AUTO_OPEN_VQB);

        resettableKeys.add(KEY_ALLOW_MULTIPLE_COLLECTION_TABS);
        resettableKeys.add(KEY_TOOLBAR_ICONS_SIZE);
        resettableKeys.add(KEY_TOOLBAR_SHOW_LABELS);
        resettableKeys.add(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE);
        resettableKeys.add(KEY_SHOW_USERS_IN_CONNECTION_TREE);
        resettableKeys.add(KEY_SHOW_ROLES_IN_CONNECTION_TREE);
        resettableKeys.add(KEY_TRACK_OPENED_COLLECTION);
        resettableKeys.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
        resettableKeys.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
        resettableKeys.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);

        resettableKeys.add(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS);

        resettableKeys.add(KEY_EDITOR_FONT_NAME);

        resettableKeys.add(KEY_KEYS_SORT_ORDER);
        resettableKeys.add(KEY_NUM_COLS_DOCS_VIEW);
        resettableKeys.add(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW);
        resettableKeys.add(KEY_NUM_CHILDREN_TREE_VIEW);
        resettableKeys.add(KEY_AUTO_EXPAND_FIRST_DOC);

        resettableKeys.add(KEY_DEFAULT_ID_TYPE);

        resettableKeys.add(KEY_DEFAULT_SCHEMA_SCAN_ORDER);
        resettableKeys.add(KEY_MAX_HISTORY_SIZE);
        resettableKeys.add(KEY_TOAST_NOTIFICATION_DURATION);

        resettableKeys.add(KEY_EDITOR_COLOR_DEFINITIONS);
        resettableKeys.add(KEY_TABLE_VIEW_COLOR_DEFINITIONS);
        resettableKeys.add(KEY_TREE_VIEW_COLOR_DEFINITIONS);

        resettableKeys.add(KEY_BUNDLED_TOOLS_VERSION_V2);
        resettableKeys.add(KEY_BUNDLED_SHELL_VERSION);

        resettableKeys.add(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY);
        resettableKeys.add(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT);
        resettableKeys.add(KEY_MAX_NUM_INTELLISHELL_OUTPUT_TABS);

        resettableKeys.add(KEY_PROXY_ENABLED);
        resettableKeys.add(KEY_PROXY_HOST);
        resettableKeys.add(KEY_PROXY_PORT);
        resettableKeys.add(KEY_PROXY_PROTOCOL);

        resettableKeys.add(KEY_CONNECTION_MANAGER_SORT_COLUMN);
        resettableKeys.add(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER);
        resettableKeys.add(KEY_CONNECTION_MANAGER_SORT_DIRECTION);
        resettableKeys.add(KEY_SHOW_WHATS_NEW_ON_UPDATE);
        resettableKeys.add(KEY_SEND_ANONYMOUS_TELEMETRY);
        resettableKeys.add(KEY_CHECK_FOR_UPDATES);
        resettableKeys.add(KEY_DISABLE_BACKGROUND_UPDATER);
        resettableKeys.add(KEY_IS_QUICKSTART_ON_STARTUP);
        resettableKeys.add(KEY_MAX_NUMBER_BACK_OPS);
        resettableKeys.add(KEY_ENABLE_COLLECTION_HISTORY);
        resettableKeys.add(KEY_PURGE_HISTORY_BY_DATE_LIMIT);
        resettableKeys.add(KEY_PURGE_HISTORY_BY_SIZE_LIMIT);
        resettableKeys.add(KEY_COLLECTION_HISTORY_PURGE_PERIOD);
        resettableKeys.add(KEY_COLLECTION_HISTORY_LIMIT);
        resettableKeys.add(KEY_ENCODING_LUUID);
        resettableKeys.add(KEY_ANONYMOUS_ID);
        resettableKeys.add(KEY_KEY_STORE);
        resettableKeys.add(KEY_SHORTCUT_MANAGER);
        resettableKeys.add(KEY_EDITOR_FONT_NAME);
        resettableKeys.add(KEY_EDITOR_FONT_STYLE);
        resettableKeys.add(KEY_EDITOR_FONT_HEIGHT);

        resettableKeys.add(KEY_USE_DIFFERENT_PROXY_FOR_LICENSE_MANAGER);
        resettableKeys.add(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO_TAB);
        resettableKeys.add(KEY_ENABLE_TEAM_SHARING);
        return resettableKeys;
    }

    /**
     * Returns copy instead of a field-by-field clone, so the result has saving disabled and holds
     * only the saved state.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    

    /**
     * Reads and writes the settings map as XML in the properties file; a save goes to a temporary
     * file first, so an interrupted save leaves the previous file intact.
     */
    /** The remembered expanded nodes of the dialogs' trees. */
    public ViewState getViewState() {
        // A single static object, the same for every AppSettings instance.
        return VIEW_STATE;
    }

    private static final ViewState VIEW_STATE = new ViewState();

    /** The remembered sash weights of the windows. */
    public SashWeights getSashWeights() {
        // Also a single static object shared by all instances.
        return SASH_WEIGHTS;
    }

    private static final SashWeights SASH_WEIGHTS = new SashWeights();

    /** Sash weights per window key, kept in their own settings store. */
    public static final class SashWeights {

        /**
         * Fetched from the application context on each call instead of being cached.
         */
        private static PropertyStore store() {
            return AppContext.getInstance().getStore("sash-weights");
        }

        /** The stored weights, or the given ones when none are stored or they do not parse. */
        public int[] getIntArray(String key, int[] defaultValue) {
            // Weights are stored as comma-separated ints: "3,1" gives [3, 1]. A missing or empty
            // value, or one with a piece that is not a number, as in "3,,1", returns the given
            // default.
            String value = store().get(key);
            if (Strings.isNullOrEmpty(value)) {
                return defaultValue;
            }
            try {
                return Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public void putIntArray(String key, int[] weights) {
            // Joins the weights with commas and saves the store after every put.
            store().put(key, Arrays.stream(weights).mapToObj(Integer::toString).collect(Collectors.joining(",")));
            store().save();
        }
    }

    /** Expanded node ids per dialog key, kept in their own settings store. */
    public static final class ViewState {

        private static PropertyStore store() {
            return AppContext.getInstance().getStore("view-state");
        }

        public Set<String> getExpanded(String key) {
            // Ids are newline-separated; a missing or empty value gives a new empty set, and each
            // call returns a new set.
            String value = store().get(key);
            return value == null || value.isEmpty() ? new HashSet<>() : new HashSet<>(Arrays.asList(value.split("\n")));
        }

        public void setExpanded(String key, Set<String> ids) {
            // An empty set stores "", which reads back as empty; an id containing a newline would
            // read back as two ids.
            store().put(key, String.join("\n", ids));
            store().save();
        }
    }

    /**
     * File access for the settings map only; the private constructor keeps it from being
     * instantiated.
     */
    static final class StateMap {

        private StateMap() {
        }

        static Map load(Path path) throws java.io.IOException {
            try (java.io.InputStream in = java.nio.file.Files.newInputStream(path)) {
                // The XML root is cast to Map; a root of another type throws ClassCastException,
                // which load catches as a failed read.
                return (Map) app.utils.XmlSerializer.readXml(in);
            }
        }

        static void save(AppSettings settings, Path path) throws java.io.IOException {
            // Creates the parent directories first, so the first save into a new application
            // folder can open its file.
            java.nio.file.Files.createDirectories(path.toAbsolutePath().getParent());
            // The temporary file sits beside the target with ".tmp" added to its name, so the move
            // stays within one directory.
            Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(tmp)) {
                // Calls toMap itself, so writing can create an installation id on the settings
                // object.
                app.utils.XmlSerializer.writeXml(settings.toMap(), out);
            }
            // REPLACE_EXISTING lets the move overwrite the previous file; if writing fails
            // earlier, the temporary file is left behind and the old file stays.
            java.nio.file.Files.move(tmp, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
