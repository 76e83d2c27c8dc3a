package app.utils.docsview;

import java.util.Objects;

import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableColumnKey;

/**
 * The key under which a table view keeps the state of one column: the column itself, or the
 * path and kind of column read back from saved settings.
 */
public class OptionsPage {
    final TableColumnKey option;
    final DocumentViewPath path;
    final SortColumn type;

    public OptionsPage(TableColumnKey option) {
        this.option = option;
        this.path = null;
        this.type = null;
    }

    public OptionsPage(DocumentViewPath path, SortColumn type) {
        this.option = null;
        this.path = path;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OptionsPage other && Objects.equals(option, other.option)
            && Objects.equals(path, other.path) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(option, path, type);
    }
}
