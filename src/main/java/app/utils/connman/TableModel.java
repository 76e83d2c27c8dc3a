package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import app.diff.rows.KeyValueRow;

/**
 * The rows of an editable key/value table; the table viewer shows this list.
 */
class TableModel {

    final List<KeyValueRow> rows = new ArrayList<>();
}
