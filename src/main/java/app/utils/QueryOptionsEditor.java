package app.utils;

import java.util.EnumMap;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.Collation;

import t3.utils.query.model.ParsedQuery;

/**
 * Edits the options of a find query: filter, projection, sort, skip, limit, collation and the
 * explain and allow-disk-use flags. onChange runs after each edit by the user, not after the
 * setters.
 */
public class QueryOptionsEditor {

    /** The filter field, which the JSON editor dialog reads and replaces. */
    final class QueryText {

        private final Text text;

        QueryText(Composite parent) {
            text = createText(parent, "Query", 4);
        }

        public String getQueryJson() {
            return text.getText();
        }

        public void setText(String json) {
            text.setText(json == null ? "" : json);
        }
    }

    private final Composite panel;
    private final Runnable onChange;
    private final Runnable onReset;
    private final Color background;
    final QueryText queryEditor;
    private final Text projectionText;
    private final Text sortText;
    private final Spinner skipSpinner;
    private final Spinner limitSpinner;
    private final Text collationText;
    private final Button allowDiskUseButton;
    private final Button explainButton;
    private boolean explain;
    private boolean updating;

    public QueryOptionsEditor(Composite parent, boolean jsonEditor, Runnable onChange, Runnable onReset) {
        this(parent, jsonEditor, false, onChange, null, onReset);
    }

    /**
     * @param jsonEditor whether a button opens the filter in the JSON editor dialog
     * @param showExplain whether the explain flag is shown; otherwise it is only kept
     * @param background the panel colour, or null for the parent's
     * @param onReset run after the Reset button cleared the options, or null
     */
    public QueryOptionsEditor(Composite parent, boolean jsonEditor, boolean showExplain, Runnable onChange,
            Color background, Runnable onReset) {
        this.onChange = onChange;
        this.onReset = onReset;
        this.background = background;
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (background != null) {
            panel.setBackground(background);
        }

        queryEditor = new QueryText(panel);
        projectionText = createText(panel, "Projection", 2);
        sortText = createText(panel, "Sort", 2);
        skipSpinner = createSpinner(panel, "Skip");
        limitSpinner = createSpinner(panel, "Limit");
        collationText = createText(panel, "Collation", 2);

        Composite buttons = new Composite(panel, SWT.NONE);
        buttons.setLayout(new GridLayout(4, false));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        colour(buttons);
        allowDiskUseButton = createCheck(buttons, "Allow disk use");
        explainButton = showExplain ? createCheck(buttons, "Explain") : null;
        if (jsonEditor) {
            Button jsonButton = new Button(buttons, SWT.PUSH);
            jsonButton.setText("Edit Query JSON...");
            jsonButton.addSelectionListener(new QueryJsonEditListener(this, panel));
        }
        Button resetButton = new Button(buttons, SWT.PUSH);
        resetButton.setText("Reset");
        resetButton.addListener(SWT.Selection, e -> reset());
    }

    private Text createText(Composite parent, String name, int lines) {
        createLabel(parent, name);
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.heightHint = text.getLineHeight() * lines;
        text.setLayoutData(data);
        text.addModifyListener(e -> changed());
        return text;
    }

    private Spinner createSpinner(Composite parent, String name) {
        createLabel(parent, name);
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setValues(0, 0, Integer.MAX_VALUE, 0, 1, 100);
        spinner.addModifyListener(e -> changed());
        return spinner;
    }

    private Button createCheck(Composite parent, String name) {
        Button check = new Button(parent, SWT.CHECK);
        check.setText(name);
        colour(check);
        check.addListener(SWT.Selection, e -> changed());
        return check;
    }

    private void createLabel(Composite parent, String name) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(name + ":");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        colour(label);
    }

    private void colour(Control control) {
        if (background != null) {
            control.setBackground(background);
        }
    }

    private void changed() {
        if (updating) {
            return;
        }
        refresh();
        onChange.run();
    }

    /** Clears every option, as for a query that finds all documents. */
    private void reset() {
        setValues("", "", "", 0, 0, false, "");
        explain = false;
        if (explainButton != null) {
            explainButton.setSelection(false);
        }
        onChange.run();
        if (onReset != null) {
            onReset.run();
        }
    }

    public String getQuery() {
        return queryEditor.getQueryJson();
    }

    public String getProjection() {
        return projectionText.getText();
    }

    public String getSort() {
        return sortText.getText();
    }

    public int getSkip() {
        return skipSpinner.getSelection();
    }

    public int getLimit() {
        return limitSpinner.getSelection();
    }

    public boolean isExplain() {
        return explainButton != null ? explainButton.getSelection() : explain;
    }

    public boolean isAllowDiskUse() {
        return allowDiskUseButton.getSelection();
    }

    public String getCollationText() {
        return collationText.getText();
    }

    /** The collation, or null when none is given or its text is not a valid collation. */
    public Collation getCollation() {
        return CollationConverter.parseCollation(getCollationText());
    }

    /** The parts whose text is not a valid JSON document, with the parser's message. */
    public Map<QueryPart, String> getErrors() {
        Map<QueryPart, String> errors = new EnumMap<>(QueryPart.class);
        check(errors, QueryPart.QUERY, getQuery());
        check(errors, QueryPart.PROJECTION, getProjection());
        check(errors, QueryPart.SORT, getSort());
        return errors;
    }

    private static void check(Map<QueryPart, String> errors, QueryPart part, String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        try {
            Document.parse(text);
        } catch (RuntimeException e) {
            errors.put(part, e.getMessage());
        }
    }

    /** Marks the fields with invalid JSON in red, with the error as tooltip. */
    public void refresh() {
        Map<QueryPart, String> errors = getErrors();
        mark(queryEditor.text, errors.get(QueryPart.QUERY));
        mark(projectionText, errors.get(QueryPart.PROJECTION));
        mark(sortText, errors.get(QueryPart.SORT));
    }

    private static void mark(Text text, String error) {
        text.setForeground(error == null ? null : text.getDisplay().getSystemColor(SWT.COLOR_RED));
        text.setToolTipText(error);
    }

    public void setQuery(String query, String projection, String sort, int skip, int limit, boolean explain,
            Collation collation) {
        setValues(query, projection, sort, skip, limit, isAllowDiskUse(),
                CollationConverter.prettify(CollationConverter.collationToJson(collation)));
        this.explain = explain;
        if (explainButton != null) {
            explainButton.setSelection(explain);
        }
    }

    public void setValues(String query, String projection, String sort, int skip, int limit, boolean allowDiskUse,
            String collation) {
        updating = true;
        try {
            queryEditor.setText(query);
            projectionText.setText(projection == null ? "" : projection);
            sortText.setText(sort == null ? "" : sort);
            skipSpinner.setSelection(skip);
            limitSpinner.setSelection(limit);
            allowDiskUseButton.setSelection(allowDiskUse);
            collationText.setText(collation == null ? "" : collation);
        } finally {
            updating = false;
        }
        refresh();
    }

    /** Takes the options of a query parsed from text; the flags keep their values. */
    public void setParsedQuery(ParsedQuery parsed) {
        setValues(parsed.getQuery(), CollationConverter.toJsonText(parsed.getProjection()), CollationConverter.toJsonText(parsed.getSort()),
                parsed.getSkip(), parsed.getLimit(), isAllowDiskUse(), CollationConverter.prettify(CollationConverter.collationToJson(parsed.getCollation())));
    }

    public void setReadOnly(boolean readOnly) {
        setEditable(!readOnly);
    }

    public void setEditable(boolean editable) {
        queryEditor.text.setEditable(editable);
        projectionText.setEditable(editable);
        sortText.setEditable(editable);
        collationText.setEditable(editable);
        skipSpinner.setEnabled(editable);
        limitSpinner.setEnabled(editable);
        allowDiskUseButton.setEnabled(editable);
        if (explainButton != null) {
            explainButton.setEnabled(editable);
        }
    }
}
