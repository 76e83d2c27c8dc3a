package app.utils.connman;

/**
 * A row with a user-entered name, shown by the name column of a ConnectionNameLabelProvider.
 */
class NamedItem {

    String name = "";
}
