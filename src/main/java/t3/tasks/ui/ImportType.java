/*
 * Enumerates the kinds of task entries, each pairing a stable type key with a display label, an
 * optional edition feature, an icon and a set of TaskOption flags. A static map built at class
 * load turns stored type strings back into constants through fromType. The flags drive
 * ignoreReadOnly and ignoreIdFieldProjectedOut, and the edition feature decides through AppInfo
 * whether the current license allows the task; entries with no feature are always allowed.
 */
package t3.tasks.ui;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import eldanex.gui.TabOpener;
import t3.common.Described;
import t3.utils.gui.icons.IconName;

public enum ImportType implements Described {
    COLLECTION_IMPORT("collectionImport", "Collection Import", EditionFeature.IMPORT_FROM_ANOTHER_COLLECTION, IconName.TaskImport,
            EnumSet.of(TaskOption.IMPORTS_DATA)),
    CSV_IMPORT("csvImport", "CSV Import", EditionFeature.IMPORT_FROM_CSV, IconName.TaskImport,
            EnumSet.of(TaskOption.IMPORTS_DATA)),
    DCS("dcs", "Data Compare & Sync", EditionFeature.COMPARE_AND_SYNC, IconName.DCS, EnumSet.of(TaskOption.DEFAULT)),
    JSON_IMPORT("jsonImport", "JSON Import", EditionFeature.IMPORT_FROM_JSON, IconName.TaskImport,
            EnumSet.of(TaskOption.IMPORTS_DATA)),
    SQL_IMPORT("sqlImport", "SQL Import", EditionFeature.SQL_IMPORT, IconName.TaskImport,
            EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_FROM_SQL("migrationFromSql", "SQL → MongoDB Migration", EditionFeature.SQL_MIGRATION, IconName.SQLMigration,
            EnumSet.of(TaskOption.IMPORTS_DATA)),
    MIGRATION_TO_SQL("migrationToSql", "MongoDB → SQL Migration", EditionFeature.SQL_MIGRATION, IconName.SQLMigration,
            EnumSet.of(TaskOption.EXPORTS_DATA)),
    BSON_FOLDER_IMPORT("bsonFolderImport", "BSON Import - mongodump folder", EditionFeature.IMPORT_FROM_MONGODUMP_FOLDER,
            IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    BSON_ARCHIVE_IMPORT("bsonArchiveImport", "BSON Import - mongodump archive", EditionFeature.IMPORT_FROM_MONGODUMP_ARCHIVE,
            IconName.TaskImport, EnumSet.of(TaskOption.IMPORTS_DATA)),
    /**
     * Has neither an edition feature nor an icon, so getIcon returns null for it and the license
     * check always passes.
     */
    FAILED_TO_LOAD("failedToLoad", "Failed to load", null, null, EnumSet.of(TaskOption.DEFAULT)),

    /**
     * With no edition feature, export passes the license check whatever AppInfo reports.
     */
    EXPORT("export", "Export", null, IconName.TaskExport, EnumSet.of(TaskOption.EXPORTS_DATA)),

    RESCHEMA("reschema", "Reschema", EditionFeature.RESCHEMA, IconName.ReschemaTreeIcon,
            EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    DATA_MASKING("dataMasking", "Data Masking", EditionFeature.DATA_MASKING,
            IconName.DataMaskingTreeIcon,
            EnumSet.of(TaskOption.EXPORTS_DATA, TaskOption.IMPORTS_DATA, TaskOption.IGNORES_ID_PROJECTED_OUT)),
    INTELLISHELL_SCRIPT("intelliShellScript", "IntelliShell Script", EditionFeature.INTELLISHELL_SCRIPT_TASK, IconName.IntelliShellTreeIcon, EnumSet.of(TaskOption.DEFAULT)),

    /**
     * These two carry an empty label, no edition feature and only DEFAULT, so they pass the
     * license check and ignoreReadOnly returns true.
     */
    FOLDER("folder", "", null, IconName.OpenConnectionsTreeFolder, EnumSet.of(TaskOption.DEFAULT)),
    LOCALRESOURCESNODE("localResourcesNode", "", null, IconName.LocalFolder, EnumSet.of(TaskOption.DEFAULT)),;

    /**
     * Keyed by the type string and filled in the static block below, which runs after all
     * constants exist; type keys must stay distinct, since a repeated key would replace the
     * earlier constant.
     */
    final static Map<String, ImportType> taskTypeMap = new HashMap<>();

    static {
        for (ImportType t : values()) {
            taskTypeMap.put(t.type, t);
        }
    }

    private final String type;
    private final String description;
    private final t3.utils.gui.icons.IconName icon;
    private final EditionFeature appFeature;
    private final EnumSet<TaskOption> options;


    ImportType(String type, String description, EditionFeature appFeature, IconName icon, EnumSet<TaskOption> options) {
        this.type = type;
        this.description = description;
        this.appFeature = appFeature;
        this.icon = icon;
        this.options = options;
    }

    /**
     * For example, fromType("csvImport") gives CSV_IMPORT, while a string matching no constant
     * gives null.
     */
    public static ImportType fromType(String type) {
        return taskTypeMap.get(type);
    }

    public String getType() {
        return type;
    }

    @Override
    public IconName getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Checks the flags in order: any EXPORTS_DATA gives true (RESCHEMA and DATA_MASKING, which
     * also import, take the first branch), IMPORTS_DATA alone gives false, and DEFAULT-only
     * entries fall through to true; so CSV_IMPORT yields false while MIGRATION_TO_SQL and DCS
     * yield true.
     */
    public boolean ignoreReadOnly() {
        if (options.contains(TaskOption.EXPORTS_DATA) && options.contains(TaskOption.IMPORTS_DATA)) {
            // reschema & data masking
            return true;
        }
        if (options.contains(TaskOption.EXPORTS_DATA)) {
            return true;
        }
        if (options.contains(TaskOption.IMPORTS_DATA))
            return false;
        return true;
    }

    public boolean ignoreIdFieldProjectedOut() {
        return options.contains(TaskOption.IGNORES_ID_PROJECTED_OUT);
    }

    /**
     * A null feature returns true at once; with fastCheck the answer comes from AppInfo.hasFeature
     * alone, otherwise AppInfo.checkFeature gets the shell of the current TabOpener, so that path
     * needs one to exist.
     */
    public boolean canBeUsedWithCurrentLicense(boolean fastCheck) {
        if (appFeature == null) return true;
        if (fastCheck)
            return AppInfo.hasFeature(appFeature);
        return AppInfo.checkFeature(TabOpener.getCurrent().getShell(), appFeature);
    }

    public EditionFeature getAppFeature() {
        return appFeature;
    }
}
