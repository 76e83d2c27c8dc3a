package t3.utils.export;

/**
 * The output of a mongodump export: a folder of BSON files or one gzipped archive.
 */
public enum DumpOutputFormat {
    BSON_FOLDER,
    BSON_ARCHIVE
}
