package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.Collection2;
import t3.utils.json.JsonFormatter;
import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.widgets.SplitContainer;

/**
 * The lower part of the migration panel: the sampled source documents, the mapping node selected in
 * the tree, and the log of a running export.
 */
class CollectionEntry extends Composite {

    private final Label statusLabel;
    private final Text documentsText;
    private final Text logText;
    private List documents = new ArrayList();
    private SqlMapping mapping;
    private MappingNode node;
    private boolean presetNotFound;
    private Map presetValues;
    private SqlRecordSession session;
    private Object progress;

    CollectionEntry(SplitContainer parent, int style, boolean presetNotFound, Map presetValues) {
        super(parent, style);
        this.presetNotFound = presetNotFound;
        this.presetValues = presetValues;
        setLayout(new GridLayout(1, false));
        statusLabel = new Label(this, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        documentsText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        documentsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        logText = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
        GridData logData = new GridData(SWT.FILL, SWT.FILL, true, false);
        logData.heightHint = 80;
        logText.setLayoutData(logData);
        refreshView();
    }

    public List getDocuments() {
        return documents;
    }

    public void setContainers(List documents) {
        this.documents = documents == null ? new ArrayList() : new ArrayList(documents);
    }

    public void setMapping(SqlMapping mapping) {
        this.mapping = mapping;
    }

    public void showNode(MappingNode node) {
        this.node = node;
        refreshView();
    }

    public void updatePreset(boolean presetNotFound, Map presetValues) {
        this.presetNotFound = presetNotFound;
        this.presetValues = presetValues;
        refreshView();
    }

    /** Shows the log of a started export; with follow, the log is re-read until the panel goes. */
    public void showExport(SqlRecordSession session, Object progress, boolean follow) {
        this.session = session;
        this.progress = progress;
        refreshLog(follow);
    }

    /** With reload the documents are shown again; without a mapping the panel says so. */
    public void refresh(boolean reload, boolean hasMapping) {
        if (!hasMapping) {
            mapping = null;
            node = null;
        }
        if (reload) {
            refreshView();
        } else {
            refreshStatus();
        }
        refreshLog(false);
    }

    public void refreshView() {
        refreshStatus();
        StringBuilder text = new StringBuilder();
        for (Object document : documents) {
            text.append(JsonFormatter.format(((Collection2) document).toMap())).append('\n');
        }
        documentsText.setText(text.toString());
    }

    private void refreshStatus() {
        String status;
        if (mapping == null) {
            status = "No mapping. Create one with 'New mapping'.";
        } else if (node != null) {
            status = "Mapping: " + node.getName() + (node.isIncluded() ? "" : " (excluded)");
        } else {
            status = documents.size() + " sample document(s)";
        }
        if (!presetNotFound && presetValues != null && !presetValues.isEmpty()) {
            status += ", preset with " + presetValues.size() + " value(s)";
        }
        statusLabel.setText(status);
    }

    private void refreshLog(boolean follow) {
        if (session == null || isDisposed()) {
            return;
        }
        logText.setText(String.join("\n", session.getLog().getLines())
            + (progress != null ? "\nDocuments written: " + progress : ""));
        if (follow) {
            getDisplay().timerExec(1000, () -> {
                if (!isDisposed()) {
                    refreshLog(true);
                }
            });
        }
    }
}
