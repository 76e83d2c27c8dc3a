/*
 * A header bar that shows where a tab's data comes from: a host row, a database row, a collection
 * row (an editable field for modifiable collections, a styled label otherwise) and an optional
 * index row, plus a multi-line tooltip summing them up. Each public setter first stores the value
 * through the superclass put methods, then rewrites the matching label, hides the row when its
 * text is empty, and relays the bar out. updateInfoText rebuilds the tooltip text from the stored
 * values and pushes it into the overlays attached to the bar's controls. The bar's state
 * round-trips through a StateDocument: open reuses a restored bar when Restorable gives one back,
 * and connect re-formats every row once a live connection arrives.
 */
package eldanex.gui;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.QueryType;
import app.utils.TextUtils;
import app.utils.connman.CollectionNames;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.gui.DecoratorOverlay;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.Restorable;
import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.StyleUtils;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public final class DatabaseInfoBar extends AbstractInfoBar implements Restorable, DocsView {

    /**
     * Integer.MAX_VALUE means no abbreviation until a caller sets a limit; setConnection passes
     * this limit to applyConnection.
     */
    private int maxTextLength = Integer.MAX_VALUE;
    /**
     * Limit used by the one-argument setDatabaseName when it abbreviates the database row.
     */
    private int maxCollectionLength = Integer.MAX_VALUE;
    /**
     * Holds one DecoratorOverlay per decorated control; applyStyledText treats an empty list as
     * meaning that the overlays have not been created yet.
     */
    private final List highlights = new ArrayList<>();
    private static final String STATE_KEY = "DatabaseInfoBar";

    public static DatabaseInfoBar open(Composite parent, Connection2 connection, String databaseName, String collectionOrView, CollectionType type, Optional indexName) {
        // The map carries a null connection, and the state constructor passes null regardless, so
        // a bar built from state starts without a connection until connect is called.
        ArgumentMap args = new ArgumentMap("parent", parent, "style", 0, "connection", null, "database", databaseName, "collection", collectionOrView, "type", type.name(), "indexName", indexName.orElse(null));
        // Reuse a restored instance when one is available
        DatabaseInfoBar result = (DatabaseInfoBar)Restorable.restore(DatabaseInfoBar.class, args);
        // Only a bar built fresh here gets initialize(); a restored instance is returned as it is.
        if (result == null) {
            result = new DatabaseInfoBar(parent, 0, connection, databaseName, collectionOrView, type, indexName);
            result.initialize();
        }
        return result;
    }

    private DatabaseInfoBar(final Composite parent, final int style, Connection2 connection, final String databaseName, final String collectionOrView, final CollectionType type, final Optional indexName) {
        super(parent, style, connection, databaseName, collectionOrView, indexName);

        // The bar fills the available width and grabs extra horizontal space, but stays vertically
        // centred without growing.
        setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        setLayout(t3.utils.widgets.GridLayoutBuilder.create()
                .numColumns(columnCount)
                .spacing(2, 0)
                .build());

        // Rows must exist before updateInfoText runs: its first call attaches overlays to the
        // children present at that moment, and later calls only change their text, so rows added
        // afterwards would get no tooltip.
        this.createRows(type);

        updateInfoText();
    }

    /**
     * Restores a bar from saved state; empty saved strings become null, and an empty index becomes
     * Optional.empty. The collection type comes from args, not from the state. After the main
     * constructor has built the rows, readState fills them and updateInfoText refreshes the
     * tooltip.
     */
    DatabaseInfoBar(StateDocument state, ArgumentMap args) {
        this((Composite)args.get("parent"),
                ((Integer)args.get("style")).intValue(),
                null,
                Strings.emptyToNull((String)state.get("database")),
                Strings.emptyToNull((String)state.get("collectionOrView")),
                CollectionType.valueOf((String)args.get("type")),
                Strings.emptyToNull((String)state.get("index")) == null ? Optional.empty() : Optional.of((String)state.get("index")));
        this.readState(state);
        this.updateInfoText();
    }

    @Override
    public String getUser() {
        return super.getUser();
    }

    @Override
    protected Composite createUserLabel() {
        // Builds a composite whose first child is an eliding label holding the server summary;
        // getHostLabel later fetches that label as child 0.
        Composite comp = new Composite(this, 0);
        ElidingLabel hostDescription = new ElidingLabel(comp, 0);
        hostDescription.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
        hostDescription.setText(this.getHostDescription());
        comp.setLayout(t3.utils.widgets.GridLayoutBuilder.noMargins().build());
        WidgetUtils.adapt(hostDescription);
        return comp;
    }

    private String getHostDescription() {
        // Without a connection the description is the empty string, so the label stays blank.
        if (this.getConnection() == null) {
            return "";
        }
        return this.getConnection().getConnectionInfo().getServerSummary();
    }

    @Override
    protected Composite createDatabaseLabel() {
        Composite comp = new Composite(this, 0);
        ElidingLabel databaseLabel = new ElidingLabel(comp, 0);
        databaseLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .build());
        // A null or empty database name leaves the label without text.
        if (!Strings.isNullOrEmpty(this.getDatabase())) {
            databaseLabel.setStyledText(Connection2.formatDatabaseName(this.getConnection(), this.getDatabase()));
        }
        comp.setLayout(t3.utils.widgets.GridLayoutBuilder.noMargins().build());
        WidgetUtils.adapt(databaseLabel);
        return comp;
    }

    @Override
    protected Composite createCollectionControl(CollectionType type) {
        WidgetFactory widgetFactory = WidgetFactory.DEFAULT;
        Composite result = new Composite(this, 0);
        // A modifiable collection gets an editable Text whose every edit is stored through
        // putCollection; every other type gets a read-only eliding label with the name formatted
        // for its type. getCollectionText casts the row's first child to Text, so it works only in
        // the modifiable case.
        if (CollectionType.COLLECTION_MODIFIABLE.equals(type)) {
            GridData gridData;
            Text text = (Text)widgetFactory.createText(result);
            gridData = GridDataBuilder.swtDefaults()
                    .grab(true, false)
                    .indent(4, 2)
                    .build();
            text.setLayoutData(gridData);
            if (!Strings.isNullOrEmpty(this.getCollection())) {
                text.setText(this.getCollection());
            }
            text.addModifyListener(e -> this.putCollection(text.getText()));
            result.setLayoutData(GridDataBuilder.swtDefaults()
                    .grab(true, false)
                    .build());
            result.setLayout(t3.utils.widgets.GridLayoutBuilder.defaults().build());
        } else {
            ElidingLabel label = new ElidingLabel(result, 0);
            label.setLayoutData(GridDataBuilder.fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .span(1, 1)
                    .grab(false, false)
                    .build());
            if (!Strings.isNullOrEmpty(this.getCollection())) {
                label.setStyledText(Connection2.formatCollectionName(this.getConnection(), this.getDatabase(), this.getCollection(), type));
            }
            result.setLayout(t3.utils.widgets.GridLayoutBuilder.noMargins().build());
            GridData gridData2 = GridDataBuilder.fillDefaults()
                    .build();
            result.setLayoutData(gridData2);
            WidgetUtils.adapt(label);
        }
        return result;
    }

    @Override
    protected Composite createIndexLabel() {
        // With no index there is no index row, and null is returned in place of a composite.
        if (this.getIndex() == null) {
            return null;
        }
        Composite comp = new Composite(this, 0);
        Label indexLabel = new Label(comp, 0);
        indexLabel.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .span(1, 1)
                .grab(false, false)
                .build());
        indexLabel.setText(this.getIndex());
        comp.setLayout(t3.utils.widgets.GridLayoutBuilder.noMargins().build());
        WidgetUtils.adapt(indexLabel);
        return comp;
    }

    @Override
    protected void layoutCollectionRow() {
        // The editable collection row keeps its own layout and skips the superclass row layout.
        if (CollectionType.COLLECTION_MODIFIABLE.equals(this.getCollectionType())) {
            return;
        }
        super.layoutCollectionRow();
    }

    public void setMaxTextLength(int maxTextLength) {
        this.maxTextLength = maxTextLength;
    }

    public void setMaxCollectionLength(int maxCollectionLength) {
        this.maxCollectionLength = maxCollectionLength;
    }

    public void setConnection(Connection2 connection) {
        this.applyConnection(connection, this.maxTextLength);
    }

    public void applyConnection(Connection2 connection, int maxTextLength) {
        // The connection must be stored first, because getHostDescription reads the server summary
        // from the current connection.
        this.putConnection(connection);
        this.setHostDescription(this.getHostDescription(), maxTextLength);
        this.updateConnectionRow();
        this.updateDatabaseRow();
        this.relayout();
    }

    public void setUser(String user) {
        this.putUser(user);
        this.relayout();
    }

    public void setHostDescription(String hostDescription, int maxTextLength) {
        this.setHostText(TextUtils.abbreviate(hostDescription, maxTextLength));
        this.relayout();
    }

    /**
     * Stores the name through putDatabaseName and refreshes the tooltip, but leaves the database
     * row label as it is, unlike setDatabaseName.
     */
    public void setDatabase(String databaseName) {
        this.putDatabaseName(databaseName);
        this.updateInfoText();
        this.relayout();
    }

    /**
     * This overload abbreviates to maxCollectionLength, not maxTextLength.
     */
    public void setDatabaseName(String databaseName) {
        this.setDatabaseName(databaseName, this.maxCollectionLength);
    }

    /**
     * Stores the value with putDatabase and formats it as a database name, so this sets the
     * database row.
     */
    public void setDatabaseName(String databaseName, int maxTextLength) {
        this.putDatabase(databaseName);
        // The formatted name is cut to maxTextLength; setConnectionText then hides the database
        // row and its spacer if the result is empty.
        this.setConnectionText(StyleUtils.abbreviate(Connection2.formatDatabaseName(this.getConnection(), databaseName), maxTextLength));
        this.updateInfoText();
        this.relayout();
    }

    public void setCollectionOrView(String collectionOrView) {
        this.putCollection(collectionOrView);
        // In the modifiable case, setting the field's text fires its modify listener, which stores
        // the same value again through putCollection.
        if (CollectionType.COLLECTION_MODIFIABLE.equals(this.getCollectionType())) {
            this.setCollectionText(collectionOrView);
        } else {
            this.setDatabaseText(Connection2.formatCollectionName(this.getConnection(), this.getDatabase(), collectionOrView, this.getCollectionType()));
        }
        // A full relayout is needed because setCollectionText or setDatabaseText may just have
        // hidden or shown the collection row.
        this.layout(true, true);
        this.updateInfoText();
        this.relayout();
    }

    public void setIndex(String indexName) {
        this.putIndex(indexName);
        this.relayout();
    }

    private void setHostText(String text) {
        this.getHostLabel().setText(text);
    }

    private void setConnectionText(StyledString text) {
        this.getConnectionLabel().setStyledText(text);
        // An empty text hides the database row and its spacer; any other text shows them again.
        if (StringUtils.isEmpty(text)) {
            this.setHidden(this.getDatabaseRowControl(), true);
            this.setHidden(this.databaseRowSpacer, true);
        } else {
            this.setHidden(this.getDatabaseRowControl(), false);
            this.setHidden(this.databaseRowSpacer, false);
        }
    }

    private void setDatabaseText(StyledString text) {
        this.getDatabaseLabel().setStyledText(text);
        // Despite its name, this writes the collection row label and hides or shows the collection
        // row.
        if (StringUtils.isEmpty(text)) {
            this.setHidden(this.getCollectionRowControl(), true);
            this.setHidden(this.collectionRowSpacer, true);
        } else {
            this.setHidden(this.getCollectionRowControl(), false);
            this.setHidden(this.collectionRowSpacer, false);
        }
    }

    private void setCollectionText(String text) {
        this.getCollectionText().setText(text);
        if (StringUtils.isEmpty(text)) {
            this.setHidden(this.getCollectionRowControl(), true);
            this.setHidden(this.collectionRowSpacer, true);
        } else {
            this.setHidden(this.getCollectionRowControl(), false);
            this.setHidden(this.collectionRowSpacer, false);
        }
    }

    /**
     * Precondition: the collection type is COLLECTION_MODIFIABLE, since the collection row's first
     * child is cast to Text.
     */
    public boolean requestFocus() {
        return this.getCollectionText().setFocus();
    }

    private ElidingLabel getHostLabel() {
        // Each of these getters relies on the create methods having put the label or field as
        // child 0 of the row's composite.
        return (ElidingLabel)this.getHostRow().getChildren()[0];
    }

    private ElidingLabel getConnectionLabel() {
        return (ElidingLabel)this.getDatabaseRow().getChildren()[0];
    }

    private ElidingLabel getDatabaseLabel() {
        return (ElidingLabel)this.getCollectionRow().getChildren()[0];
    }

    private Text getCollectionText() {
        return (Text)this.getCollectionRow().getChildren()[0];
    }

    /**
     * Like requestFocus, these listener hooks need the editable collection field and so apply only
     * to modifiable collections.
     */
    public void addModifyListener2(ModifyListener listener) {
        this.getCollectionText().addModifyListener(listener);
    }

    public void addFocusListener2(FocusListener listener) {
        this.getCollectionText().addFocusListener(listener);
    }

    private void addHighlight(Control control, StyledString text) {
        // Every overlay is given the same text; applyStyledText later updates all of them
        // together.
        DecoratorOverlay decorator = new DecoratorOverlay(control, text);
        this.highlights.add(decorator);
    }

    @Override
    public void updateInfoText() {
        StyledString text = new StyledString();
        // Each present part goes on its own line, and a newline is added only when text already
        // exists, so there is never a leading newline. Example: user "admin", connection "local",
        // database "test" and collection "orders" of a plain collection type give four lines,
        // "User: admin", "Connection: local", "Database: test" and "Collection: orders", with the
        // database and collection names styled by Connection2.
        if (!Strings.isNullOrEmpty(this.getUser())) {
            text.append("User: " + this.getUser());
        }
        if (!Strings.isNullOrEmpty(this.getConnectionName())) {
            text.append(text.isEmpty() ? "" : "\n");
            text.append("Connection: " + this.getConnectionName());
        }
        if (!Strings.isNullOrEmpty(this.getDatabase())) {
            text.append(text.isEmpty() ? "" : "\n");
            text.append("Database: ").append(Connection2.formatDatabaseName(this.getConnection(), this.getDatabase()));
        }
        if (!Strings.isNullOrEmpty(this.getCollection())) {
            text.append(text.isEmpty() ? "" : "\n");
            // VIEW and BUCKET get their own prefixes; every other type, modifiable collections
            // included, is labelled "Collection".
            switch (this.getCollectionType()) {
                case VIEW: {
                    text.append("View: ");
                    break;
                }
                case BUCKET: {
                    text.append("Bucket: ");
                    break;
                }
                default: {
                    text.append("Collection: ");
                }
            }
            text.append(Connection2.formatCollectionName(this.getConnection(), this.getDatabase(), this.getCollection(), this.getCollectionType()));
        }
        if (!Strings.isNullOrEmpty(this.getSource())) {
            text.append(text.isEmpty() ? "" : "\n");
            // A file source is labelled "File"; any other source uses its kind's display name, for
            // example "File: query.js".
            text.append(this.isFileSource() ? "File" : this.getSourceInfo().getKind().getDisplayName());
            text.append(": ").append(this.getSource());
        }
        this.applyStyledText(text);
    }

    // The first call attaches a tooltip to every control; later calls only update their text
    private void applyStyledText(StyledString text) {
        if (this.highlights.isEmpty()) {
            Control[] controls;
            // Overlays go on each direct child, on the children of any child composite, and on the
            // bar itself; deeper descendants get none.
            for (Control c : controls = this.getChildren()) {
                if (c instanceof Composite) {
                    Control[] compControls;
                    for (Control cc : compControls = ((Composite)c).getChildren()) {
                        this.addHighlight(cc, text);
                    }
                }
                this.addHighlight(c, text);
            }
            this.addHighlight(this, text);
        } else {
            for (DecoratorOverlay decorator : (List<DecoratorOverlay>)this.highlights) {
                decorator.setContent(text);
            }
        }
    }

    public static String getSubordinateStateKey() {
        return "databaseInfoBar";
    }

    private String booleanToText(Boolean b) {
        // Null becomes the empty string so the state document holds only strings.
        if (b == null) {
            return "";
        }
        return b.toString();
    }

    private Boolean parseBoolean(String str) {
        if (str == null) {
            return null;
        }
        // Only the exact text "true" gives TRUE; any other non-null text gives FALSE, so a null
        // saved as "" reads back as FALSE, not null.
        return str.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE;
    }

    public final StateDocument saveState() {
        // A new document is filled on each call, so earlier snapshots are not affected.
        StateDocument result = new StateDocument();
        this.writeState(result);
        return result;
    }

    private void writeState(StateDocument output) {
        output.put("user", this.getUser());
        output.put("hostDescription", this.getHostLabel().getText());
        // Null database, collection and index names are saved as empty strings, which the state
        // constructor turns back into null.
        output.put("database", Strings.nullToEmpty(this.getDatabase()));
        output.put("collectionOrView", Strings.nullToEmpty(this.getCollection()));
        output.put("index", Strings.nullToEmpty(this.getIndex()));
        // readState uses the saved id to look up a connection only when the stored value is a
        // UUID.
        output.put("connectionId", this.getConnection() != null ? this.getConnection().getId() : "");
        output.put("isTimeSeries", this.booleanToText(this.isTimeSeries()));
    }

    private void readState(StateDocument input) {
        this.putUser((String)input.get("user"));
        this.setHostText((String)input.get("hostDescription"));
        ConnectionManager conman = ConnectionManager.getInstance();
        // The stored connection id is a UUID, or an empty string when there was no connection.
        Object storedConnectionId = input.get("connectionId");
        UUID connectionId = storedConnectionId instanceof UUID ? (UUID)storedConnectionId : null;
        // Builds the database row from the saved name and a value CollectionNames resolves for it,
        // using the stored connection when one can be looked up and null otherwise.
        this.setConnectionText(TextUtils.styledName((String)input.get("database"), CollectionNames.resolveValue(connectionId != null ? conman.findConnection(connectionId) : null, (String)input.get("database"))));
        // Setting the collection also refreshes the tooltip and relays the bar out.
        this.setCollectionOrView((String)input.get("collectionOrView"));
        this.setTimeSeries(this.parseBoolean((String)input.get("isTimeSeries")));
        this.layout(true, true);
    }

    @Override
    public void connect(Connection2 connection) {
        // After the new connection is stored, the stored database and collection names are set
        // again, so their labels are re-formatted against that connection.
        this.setConnection(connection);
        this.setDatabaseName(this.getDatabase());
        this.setCollectionOrView(this.getCollection());
        this.layout(true, true);
        this.redraw();
    }

    @Override
    public DocumentNode getState() {
        return this.saveState();
    }

    /** Names the saved query loaded into the tab as the bar's source; null clears it. */
    @Override
    public void showQuery(OpenTarget query) {
        if (query == null) {
            setSource(null, null);
        } else {
            setSource(query.getDisplayName(), query.getQueryType());
        }
    }

    /** Renames the loaded query shown as the source; a blank name clears it. */
    @Override
    public void setSearchText(String text) {
        // Keeps the current source kind, falling back to BOOKMARK when there is no source yet; for
        // example, "" calls setSource(null, null) and "daily" calls setSource("daily", kind).
        QueryType kind = getSourceInfo() != null ? getSourceInfo().getKind() : QueryType.BOOKMARK;
        setSource(Strings.emptyToNull(text), Strings.isNullOrEmpty(text) ? null : kind);
    }
}
