/*
 * Lists the import kinds that can be chosen. Each kind carries a short title, a longer description
 * and the matching task-level import type, and the required edition feature is read from that task
 * type.
 */
package t3.utils.export.importer;

import app.utils.AppInfo;
import app.utils.EditionFeature;

public enum ImportType {

    /**
     * The texts embed AppInfo.getName() when the constants are initialised, on first use of this
     * enum, so later changes to the name are not reflected.
     */
    JSON("JSON - MongoDB Shell, " + AppInfo.getName() +", mongoexport",
            "Import collections from JSON formatted files created with "+ AppInfo.getName() +" or 'mongoexport' compatible tools.",
            t3.tasks.ui.ImportType.JSON_IMPORT),
    CSV("CSV",
            "Import a collection from a CSV formatted file created with " + AppInfo.getName() + " or other applications like MS Excel. You will be able to preview\n"
                    + "the imported data as well as configure the import process.",
            t3.tasks.ui.ImportType.CSV_IMPORT),
    SQL("SQL database",
            "Import data from a live SQL database.",
            t3.tasks.ui.ImportType.SQL_IMPORT),
    BSON_FOLDER("BSON - mongodump folder",
            "Import databases and collections from a mongodump folder created with "+ AppInfo.getName() +" or MongoDB's 'mongodump' command-line\n" +
            "tool using the 'mongorestore' executable. It expects a dump root folder with a subfolder for each database containing two files per\n" +
            "collection: 'collection.bson' and 'collection.metadata.json', or 'collection.bson.gz' and 'collection.metadata.json.gz' if compression\n" +
            "was used. Additionally, an 'option.bson' file generated with 'oplog.bson' can exist in the root folder.",
            t3.tasks.ui.ImportType.BSON_FOLDER_IMPORT),
    BSON_ARCHIVE("BSON - mongodump archive",
            "Import databases and collections from a mongodump archive file created with "+ AppInfo.getName() +" or MongoDB's 'mongodump --archive'\n" +
            "command line tool using the 'mongorestore' executable. Please note that the content of a mongodump archive cannot be browsed.\n" +
                    "It is still possible to select any single database or collection (if available).",
            t3.tasks.ui.ImportType.BSON_ARCHIVE_IMPORT),
    COLLECTION("Another collection", 
            "Import data from another collection, allowing you to specify how duplicates are handled.",
            t3.tasks.ui.ImportType.COLLECTION_IMPORT);

    private final String descriptionTitle;
    private final String descriptionExtra;
    /**
     * Task-level enum with the same simple name; it is fully qualified everywhere to keep it apart
     * from this type.
     */
    private final t3.tasks.ui.ImportType taskType;

    private ImportType(String descriptionTitle, String descriptionExtra, t3.tasks.ui.ImportType taskType) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionExtra = descriptionExtra;
        this.taskType = taskType;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String getDescriptionExtra() {
        return descriptionExtra;
    }

    /**
     * Delegated so that this enum holds no edition rules of its own; the task type decides.
     */
    public EditionFeature getAppFeature() {
        return taskType.getAppFeature();
    }

    public t3.tasks.ui.ImportType getTaskType() {
        return taskType;
    }
}
