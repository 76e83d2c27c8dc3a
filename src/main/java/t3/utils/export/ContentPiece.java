package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;

/**
 * What a source or target selector shows: the server, database and collection a piece of content
 * comes from, with their labels. Every part is optional; a piece without it answers null.
 */
public interface ContentPiece {

    default String getName() {
        return null;
    }

    default String getTitle() {
        return getName();
    }

    default String getText() {
        return getName();
    }

    default String getConnectionName() {
        return null;
    }

    default String getConnectionLabel() {
        return getConnectionName();
    }

    /**
     * The host the connection points at, shown beside the server name.
     */
    default String getConnectionHost() {
        return null;
    }

    default String getConnectionServer() {
        return getConnectionLabel();
    }

    default String getTooltip() {
        return null;
    }

    default String getDatabaseName() {
        return null;
    }

    default String getDatabaseLabel() {
        return getDatabaseName();
    }

    default String getCollectionName() {
        return null;
    }

    default String getCollectionNames() {
        return getCollectionName();
    }

    default String getCollectionLabel() {
        return getCollectionName();
    }

    /**
     * The piece's database as labelled on the given connection; null without a connection or a
     * database.
     */
    default String describeDatabase(Connection2 connection) {
        return connection == null || getDatabaseName() == null ? null : Connection2.databaseLabel(connection, getDatabaseName());
    }

    /**
     * The piece's collection as labelled on the given connection; null without a connection or a
     * collection.
     */
    default String describeCollection(Connection2 connection) {
        return connection == null || getCollectionName() == null ? null
                : Connection2.formatCollection(connection, getDatabaseName(), getCollectionName());
    }

    /**
     * The piece that the labels describe; null while nothing is selected.
     */
    default Object getSource() {
        return getConnectionLabel() != null ? this : null;
    }

    /**
     * Text shown after the labels, such as the prompt while the selection is incomplete.
     */
    default String getAdditionalInfo() {
        return getPlaceholder() != null ? getPlaceholder() : getMissingSourceMessage();
    }

    default String getPlaceholder() {
        return null;
    }

    default String getMissingSourceMessage() {
        return null;
    }

    default String getFallbackLabel() {
        return null;
    }

    default String describe() {
        return getFullPath();
    }

    default StyledString getStyledDescription() {
        return describe() == null ? null : new StyledString(describe());
    }

    default String getFullPath() {
        return getName();
    }

    default StyledString getStyledFullPath() {
        return getFullPath() == null ? null : new StyledString(getFullPath());
    }

    default String getServerPath() {
        return getConnectionLabel();
    }

    default String getServerPathAlt() {
        return getServerPath();
    }

    default String getCategory() {
        return null;
    }

    default String getSubcategory() {
        return null;
    }

    default String getCategoryStyle() {
        return null;
    }

    default String getSubcategoryStyle() {
        return null;
    }

    default boolean isLocked() {
        return false;
    }

    default boolean isReadOnlyLocked() {
        return isLocked();
    }

    default boolean isReadOnly() {
        return isReadOnlyLocked();
    }
}
