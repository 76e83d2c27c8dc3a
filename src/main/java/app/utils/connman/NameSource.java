package app.utils.connman;

/**
 * A view whose name column is drawn by a ConnectionNameLabelProvider.
 */
interface NameSource {
}
