package eldanex.gui;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.QueryType;
import app.utils.connman.Connection2;
import t3.utils.state.DocumentNode;
import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;

/**
 * Base of the info bars that show one line of host, database, collection and index, each row built
 * by the subclass and separated by spacers; holds the shown names and hides empty rows.
 */
public abstract class AbstractInfoBar extends Composite {

    /** Host, database, collection and index rows with a spacer before each row but the first. */
    protected static final int columnCount = 7;

    private Connection2 connection;
    private String user;
    private String database;
    private String collection;
    private String index;
    private CollectionType collectionType = CollectionType.COLLECTION;
    private Boolean timeSeries;
    private String source;
    private SourceInfo sourceInfo;

    private Composite hostRow;
    private Composite databaseRow;
    private Composite collectionRow;
    private Composite indexRow;
    protected Label databaseRowSpacer;
    protected Label collectionRowSpacer;
    protected Label indexRowSpacer;

    /** The saved query the shown content came from; a null kind means a file. */
    public static final class SourceInfo {
        private final QueryType kind;

        public SourceInfo(QueryType kind) {
            this.kind = kind;
        }

        public QueryType getKind() {
            return this.kind;
        }
    }

    protected AbstractInfoBar(Composite parent, int style, Connection2 connection, String database, String collection, Optional indexName) {
        super(parent, style);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.index = (String)indexName.orElse(null);
    }

    /** Builds the rows through the subclass hooks; called once by the subclass constructor. */
    protected void createRows(CollectionType type) {
        this.collectionType = type;
        this.hostRow = this.createUserLabel();
        this.databaseRowSpacer = this.createSpacer();
        this.databaseRow = this.createDatabaseLabel();
        this.collectionRowSpacer = this.createSpacer();
        this.collectionRow = this.createCollectionControl(type);
        this.indexRowSpacer = this.createSpacer();
        this.indexRow = this.createIndexLabel();
        this.layoutCollectionRow();
    }

    private Label createSpacer() {
        Label spacer = new Label(this, 0);
        spacer.setText(">");
        spacer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).build());
        return spacer;
    }

    /** Hides the rows that have nothing to show and lays the bar out; called after construction. */
    public void initialize() {
        this.updateConnectionRow();
        this.updateDatabaseRow();
        boolean noCollection = Strings.isNullOrEmpty(this.collection);
        this.setHidden(this.collectionRow, noCollection);
        this.setHidden(this.collectionRowSpacer, noCollection);
        this.setHidden(this.indexRow, this.index == null);
        this.setHidden(this.indexRowSpacer, this.index == null);
        this.relayout();
    }

    protected abstract Composite createUserLabel();

    protected abstract Composite createDatabaseLabel();

    protected abstract Composite createCollectionControl(CollectionType type);

    protected abstract Composite createIndexLabel();

    /** Lets the collection row take the spare width of the bar. */
    protected void layoutCollectionRow() {
        if (this.collectionRow != null) {
            this.collectionRow.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        }
    }

    public abstract void updateInfoText();

    public abstract void connect(Connection2 connection);

    public abstract DocumentNode getState();

    /** Updates the tooltip text and the layout after the tab title or names changed. */
    public void refreshTitle() {
        this.updateInfoText();
        this.relayout();
    }

    /** Shows the host row only while a connection is set. */
    protected void updateConnectionRow() {
        this.setHidden(this.hostRow, this.connection == null && this.hostRowText().isEmpty());
    }

    private String hostRowText() {
        if (this.hostRow != null && this.hostRow.getChildren().length > 0 && this.hostRow.getChildren()[0] instanceof ElidingLabel label) {
            return Strings.nullToEmpty(label.getText());
        }
        return "";
    }

    /** Writes the database name into the database row and hides the row when there is none. */
    protected void updateDatabaseRow() {
        boolean empty = Strings.isNullOrEmpty(this.database);
        if (!empty && this.databaseRow != null && this.databaseRow.getChildren().length > 0
                && this.databaseRow.getChildren()[0] instanceof ElidingLabel label) {
            label.setStyledText(Connection2.formatDatabaseName(this.connection, this.database));
        }
        this.setHidden(this.databaseRow, empty);
        this.setHidden(this.databaseRowSpacer, empty);
    }

    /** Excludes a control from the layout and hides it, or brings it back; a null control is skipped. */
    protected void setHidden(Control control, boolean hidden) {
        if (control == null || control.isDisposed()) {
            return;
        }
        Object data = control.getLayoutData();
        if (!(data instanceof GridData)) {
            data = new GridData();
            control.setLayoutData(data);
        }
        ((GridData)data).exclude = hidden;
        control.setVisible(!hidden);
    }

    /** Lays out the bar and its parent, since a changed row can change the bar's height. */
    protected void relayout() {
        if (this.isDisposed()) {
            return;
        }
        this.layout(true, true);
        this.getParent().layout(true, true);
    }

    protected Composite getHostRow() {
        return this.hostRow;
    }

    protected Composite getDatabaseRow() {
        return this.databaseRow;
    }

    protected Composite getCollectionRow() {
        return this.collectionRow;
    }

    protected Control getDatabaseRowControl() {
        return this.databaseRow;
    }

    protected Control getCollectionRowControl() {
        return this.collectionRow;
    }

    public Connection2 getConnection() {
        return this.connection;
    }

    protected void putConnection(Connection2 connection) {
        this.connection = connection;
    }

    public String getConnectionName() {
        return this.connection == null ? null : this.connection.getName();
    }

    public String getUser() {
        return this.user;
    }

    protected void putUser(String user) {
        this.user = user;
    }

    public String getDatabase() {
        return this.database;
    }

    protected void putDatabase(String database) {
        this.database = database;
    }

    /** Stores the database name and shows it in the database row. */
    protected void putDatabaseName(String database) {
        this.database = database;
        this.updateDatabaseRow();
    }

    public String getCollection() {
        return this.collection;
    }

    protected void putCollection(String collection) {
        this.collection = collection;
    }

    public String getIndex() {
        return this.index;
    }

    protected void putIndex(String index) {
        this.index = index;
        if (this.indexRow != null && this.indexRow.getChildren().length > 0 && this.indexRow.getChildren()[0] instanceof Label label) {
            label.setText(Strings.nullToEmpty(index));
        }
        this.setHidden(this.indexRow, index == null);
        this.setHidden(this.indexRowSpacer, index == null || this.indexRow == null);
    }

    public CollectionType getCollectionType() {
        return this.collectionType;
    }

    public Boolean isTimeSeries() {
        return this.timeSeries;
    }

    public void setTimeSeries(Boolean timeSeries) {
        this.timeSeries = timeSeries;
    }

    public String getSource() {
        return this.source;
    }

    /** Names the file or saved query the shown content came from; a null kind means a file. */
    public void setSource(String source, QueryType kind) {
        this.source = source;
        this.sourceInfo = kind == null ? null : new SourceInfo(kind);
        this.updateInfoText();
    }

    public boolean isFileSource() {
        return this.source != null && this.sourceInfo == null;
    }

    public SourceInfo getSourceInfo() {
        return this.sourceInfo;
    }
}
