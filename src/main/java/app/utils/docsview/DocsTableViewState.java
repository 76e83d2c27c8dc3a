/*
 * Keeps the table view layout for each column (width, hidden flag, position and, for each document
 * path, whether embedded fields expand) plus an optional sort order, and writes and reads it as
 * XML through XmlSerializer. columnStateFor creates column entries on demand, so any getter or
 * setter on a column adds that column. Level entries are likewise created on demand from a task's
 * path. copy clones the state by writing XML and reading it back.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import app.utils.Defaultable;
import app.utils.XmlSerializer;
import t3.utils.docsview.tableview.CancelableTask;
import t3.utils.docsview.tableview.TableColumnKey;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.WidgetUtils;

public final class DocsTableViewState implements StringSource {

    /**
     * Keyed by an OptionsPage wrapping the column key; computeIfAbsent on this concurrent map
     * creates at most one ColumnState per key.
     */
    final ConcurrentHashMap<OptionsPage, ColumnState> columnStates = new ConcurrentHashMap<>();

    /**
     * Transient, so XStream leaves them out of the XML written by text().
     */
    public final transient int defaultColumnWidth;
    public final transient int defaultRowHeight;

    public SortOrder sortOrder = null;

    public DocsTableViewState(int defaultColumnWidth, int defaultRowHeight) {

        this.defaultColumnWidth = defaultColumnWidth;
        this.defaultRowHeight = defaultRowHeight;

    }

    public DocsTableViewState() {
        // Defaults are 125 for width and 10 for row height, each scaled by WidgetUtils.scale.
        this(WidgetUtils.scale(125), WidgetUtils.scale(10));
    }

    public static void registerConverters(XStream xstream) {
        xstream.registerConverter(new DocsStateRegistry());

        xstream.aliasType("DocsTableViewState", DocsTableViewState.class);
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }


    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void resetColumnWidths() {
        for (ColumnState columnState : columnStates.values()) {
            columnState.width = defaultColumnWidth;
        }
    }

    public void showAllColumns() {
        for (ColumnState columnState : columnStates.values()) {
            columnState.isHidden = false;
        }
    }

    /**
     * Only widths of exactly 0 are reset; any other value, including a negative one, stays as set.
     */
    public void fixZeroWidths() {
        for (ColumnState columnState : columnStates.values()) {
            if (columnState.width == 0) {
                columnState.width = defaultColumnWidth;
            }
        }
    }

    /**
     * Deserialize (restore) options
     *
     * @param xyz String to deserialize
     * @return new instance of options restored from a string
     */
    public static DocsTableViewState fromXml(String xyz) {
        // Any exception while parsing or casting returns a fresh default state instead of
        // propagating.
        try {
            return (DocsTableViewState) XmlSerializer.newXmlStream().fromXML(xyz);
        } catch (Exception e) {
            return new DocsTableViewState();
        }
    }

    @Override
    public String text() {
        return XmlSerializer.newXmlStream().toXML(this);
    }

    @Override
    public boolean isEmpty() {
        // A map with no columns counts as empty, since allMatch on an empty stream is true.
        return sortOrder == null && columnStates.values().stream()
                .allMatch(ColumnState::isDefault);
    }

    public void clear() {
        this.sortOrder = null;
        this.columnStates.clear();
    }

    public DocsTableViewState copy() {
        // The XML round trip gives an independent object graph; if parsing fails, the copy is a
        // default state rather than an error.
        return fromXml(text());
    }

    private LevelState levelStateFor(CancelableTask task, TableColumnKey column) {

        ColumnState columnState = columnStateFor(column);

        // Keyed by task.getPath(); a new LevelState starts with expandEmbeddedFields null, so it
        // follows the global setting.
        return columnState.levelStates.computeIfAbsent(
                task.getPath(), (path) -> new LevelState());
    }

    private ColumnState columnStateFor(TableColumnKey column) {
        // A new OptionsPage is built on every call, so finding an existing entry depends on
        // OptionsPage equality; a new column starts at defaultColumnWidth.
        return columnStates.computeIfAbsent(
                new OptionsPage(column), (name) -> new ColumnState(defaultColumnWidth));
    }

    /**
     * Even this read stores a column entry if none existed.
     */
    public int getColumnWidth(TableColumnKey column) {
        return columnStateFor(column).width;
    }


    public void setColumnWidth(TableColumnKey column, int width) {
        columnStateFor(column).width = width;
    }

    public boolean isColumnHidden(TableColumnKey column) {
        return columnStateFor(column).isHidden;
    }


    public void showColumn(TableColumnKey column) {
        columnStateFor(column).isHidden = false;
    }


    public void hideColumn(TableColumnKey column) {
        columnStateFor(column).isHidden = true;
    }

    /**
     * Turn off embedded field expansion on every level of every column
     */
    public void collapseEmbeddedFields() {
        // Only level states already present are changed. They get an explicit false, so they stop
        // following the global setting and no longer count as default.
        for (ColumnState columnState : columnStates.values()) {
            for (LevelState levelState : columnState.levelStates.values()) {
                levelState.expandEmbeddedFields = false;
            }
        }
    }

    public void setExpandEmbeddedFields(CancelableTask pathLevel, TableColumnKey column, boolean value) {
        levelStateFor(pathLevel, column).expandEmbeddedFields = value;
    }

    public boolean getExpandEmbeddedFields2(CancelableTask task, TableColumnKey column) {
        return levelStateFor(task, column)
                .getExpandEmbeddedFields();
    }

    public void setColumnIndices(Map<String, Integer> columnIndices) {
        // Every column's index is overwritten: a column whose key string is missing from the map
        // gets null, which clears its position.
        columnStates.forEach((page, columnState) -> columnState.columnIndex = columnIndices.getOrDefault(
                page.option.getKey(null), null));
    }

    public Map<String, Integer> getColumnIndices() {
        // Only columns with a position are included; if two pages give the same key string, the
        // merge function keeps the first value found.
        return columnStates.entrySet().stream()
                .filter(entry -> entry.getValue().columnIndex != null)
                .collect(Collectors.toMap(
                        entry -> entry.getKey().option.getKey(null),
                        entry -> entry.getValue().columnIndex,
                        (v1, v2) -> v1));
    }

    static class ColumnState implements Defaultable {
        // Custom column width
        public int width;

        public final transient int defaultColumnWidth;

        // Is column hidden
        public boolean isHidden;

        // Column position
        Integer columnIndex;

        final ConcurrentHashMap<DocumentViewPath, LevelState> levelStates = new ConcurrentHashMap<>();


        public ColumnState(int defaultColumnWidth) {
            this.width = defaultColumnWidth;
            this.defaultColumnWidth = defaultColumnWidth;
            this.columnIndex = null;
        }

        /**
         * Example: width 125 with a default of 125, visible, no index and no level states gives
         * true; hiding the column makes it false.
         */
        public boolean isDefault() {
            return width == defaultColumnWidth && !isHidden && columnIndex == null &&
                    levelStates.values().stream().allMatch(LevelState::isDefault);
        }

        public void setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
        }

    }

    static class LevelState implements Defaultable {

        public Boolean expandEmbeddedFields = null;


        public boolean getExpandEmbeddedFields() {
            // While expandEmbeddedFields is null, the global AppSettings value is read on each
            // call; an explicit true or false overrides it.
            return expandEmbeddedFields == null ?
                    AppSettings.getInstance().isExpandEmbeddedFieldsTableView() :
                    expandEmbeddedFields;
        }

        public boolean isDefault() {
            return expandEmbeddedFields == null;
        }
    }


}
