package t3.utils.tabs.queries.common.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.PlaceholderTextField;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.jsoneditor.JsonValidationException;

/**
 * The editor of one kind of saved query in the new-query dialog: a label and a text editor
 * spanning the two columns of its area, from whose text the saved query is built.
 */
public abstract class QueryEditorPane {

    protected final StyledText editor;

    protected QueryEditorPane(Composite area, String label, String initialText) {
        Label title = new Label(area, SWT.NONE);
        title.setText(label);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        editor = new StyledText(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        editor.setText(initialText);
    }

    /** The name the user gave the query; empty while the field shows its placeholder. */
    public String readQuery(PlaceholderTextField nameField) {
        return nameField.getValue().orElse("");
    }

    /** The text in the editor. */
    protected String getEditorText() {
        return editor.getText();
    }

    /** A new saved query of this pane's kind holding the editor's text; throws when the text does not parse. */
    public abstract OpenTarget createTarget() throws JsonValidationException;
}
