package t3.eldanex.gui.fieldeditor;

/**
 * The direction a migration tab moves data in: exported from MongoDB or imported into it.
 */
enum MigrationAction {
    EXPORT,
    IMPORT
}
