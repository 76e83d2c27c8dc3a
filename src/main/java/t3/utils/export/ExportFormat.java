package t3.utils.export;

import app.utils.EditionFeature;

/**
 * The formats that documents are exported to, imported from or shown in: the file formats of an
 * export unit and the JSON flavours of the JSON view and the clipboard.
 */
public enum ExportFormat {
    JSON("JSON", "JSON", true, null),
    CSV("CSV", "CSV", false, null),
    SQL("SQL", "SQL", false, EditionFeature.SQL_EXPORT),
    MONGODUMP("BSON - mongodump", "BSON - mongodump", false, null),
    COLLECTION("Another collection", "Collection", false, null),
    BSON_ARCHIVE("BSON - mongodump archive", "BSON archive", false, null),
    JSON_MONGO_SHELL("Mongo Shell JSON", "JSON - Mongo Shell", true, null),
    JSON_MONGOSH("mongosh JSON", "JSON - mongosh", true, null),
    JSON_SIMPLE_MULTILINE("Simple JSON", "JSON - simple", true, null),
    JSON_PURE_MULTILINE("Pure JSON", "JSON - pure", true, null),
    JSON_MONGOEXPORT("mongoexport JSON", "JSON - mongoexport", true, null);

    public final String userFriendlyString;
    public final boolean isJson;
    private final String descriptionTitle;
    private final EditionFeature appFeature;

    ExportFormat(String userFriendlyString, String descriptionTitle, boolean isJson, EditionFeature appFeature) {
        this.userFriendlyString = userFriendlyString;
        this.descriptionTitle = descriptionTitle;
        this.isJson = isJson;
        this.appFeature = appFeature;
    }

    public String value() {
        return userFriendlyString;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public String toLongDescription() {
        return descriptionTitle + " (" + userFriendlyString + ")";
    }

    /**
     * The edition feature that this format needs, or null where every edition has it.
     */
    public EditionFeature getAppFeature() {
        return appFeature;
    }
}
