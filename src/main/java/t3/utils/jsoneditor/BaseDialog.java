package t3.utils.jsoneditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.extjson.JsonParser2;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Base of the JSON editor windows: a dialog around a JSON text editor with a find and replace
 * bar, that checks the JSON before it is applied and tells whether it holds unapplied changes.
 */
public class BaseDialog extends Dialog implements JsonEditorWindow {

    private final int x;
    private final int y;
    private final boolean resize;

    protected JsonEditorComposite jsonEditor;
    protected Control editorControl;
    protected String title = "";
    FindReplaceBar editor;

    private String actionLabel = IDialogConstants.OK_LABEL;
    private String json = "";

    /**
     * The window opens at x, y on the display; 0, 0 centres it over its parent.
     */
    public BaseDialog(Shell parentShell, int x, int y, boolean resize) {
        super(parentShell);
        this.x = x;
        this.y = y;
        this.resize = resize;
    }

    @Override
    protected boolean isResizable() {
        return resize;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        jsonEditor = new JsonEditorComposite(area, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 700;
        data.heightHint = 500;
        jsonEditor.setLayoutData(data);
        jsonEditor.setText(json);
        editorControl = jsonEditor;
        editor = new FindReplaceBar(area, jsonEditor);
        return area;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        layoutControls();
        return contents;
    }

    /** Places the controls that subclasses add around the editor; runs once all exist. */
    protected void layoutControls() {
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, actionLabel, false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        if (x == 0 && y == 0) {
            return super.getInitialLocation(initialSize);
        }
        Rectangle bounds = getShell().getDisplay().getClientArea();
        return new Point(Math.max(bounds.x, Math.min(x, bounds.x + bounds.width - initialSize.x)),
                Math.max(bounds.y, Math.min(y, bounds.y + bounds.height - initialSize.y)));
    }

    /** Whether the text is one valid JSON document; an invalid text is reported where it fails. */
    protected boolean validateJson(String text) {
        try {
            JsonParser2.parse(text, false);
            return true;
        } catch (JsonValidationException e) {
            Dialogs.showError(getShell(), "JSON Parse Error", e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
            if (e.getOffset() >= 0 && e.getOffset() <= text.length()) {
                jsonEditor.getSourceViewer().setSelectedRange(e.getOffset(), 0);
                jsonEditor.getSourceViewer().revealRange(e.getOffset(), 0);
            }
            jsonEditor.setFocus();
            return false;
        }
    }

    /** The edited JSON text. */
    protected String getEditedDocument() {
        return jsonEditor.getText();
    }

    /** Brings the window to the front, before the user is asked about its unapplied changes. */
    public void prepareClose() {
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.setMinimized(false);
            shell.forceActive();
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    @Override
    public void setActionLabel(String label) {
        this.actionLabel = label;
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null && !ok.isDisposed()) {
            ok.setText(label);
        }
    }

    @Override
    public void setJson(String json) {
        this.json = json == null ? "" : json;
        if (jsonEditor != null && !jsonEditor.isDisposed()) {
            jsonEditor.setText(this.json);
        }
    }

    @Override
    public void replaceJson(String json) {
        if (jsonEditor != null && !jsonEditor.isDisposed()) {
            jsonEditor.replaceText(json);
        } else {
            setJson(json);
        }
    }

    @Override
    public void focusEditor() {
        if (jsonEditor != null && !jsonEditor.isDisposed()) {
            jsonEditor.setFocus();
        }
    }

    @Override
    public boolean isActive() {
        Shell shell = getShell();
        return shell != null && !shell.isDisposed() && jsonEditor.isDirty();
    }

    /**
     * The find bar under the editor: finds the next match of its text and, with its replace row
     * shown, replaces the selected match.
     */
    static class FindReplaceBar extends Composite {

        private final JsonEditorComposite target;
        private final Text findText;
        private final Label replaceLabel;
        private final Text replaceText;
        private final Button replaceButton;

        FindReplaceBar(Composite parent, JsonEditorComposite target) {
            super(parent, SWT.NONE);
            this.target = target;
            setLayout(new GridLayout(3, false));
            setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(this, SWT.NONE).setText("Find:");
            findText = new Text(this, SWT.BORDER | SWT.SEARCH);
            findText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            findText.addListener(SWT.DefaultSelection, e -> findNext());
            Button next = new Button(this, SWT.PUSH);
            next.setText("Find Next");
            next.addListener(SWT.Selection, e -> findNext());
            replaceLabel = new Label(this, SWT.NONE);
            replaceLabel.setText("Replace:");
            replaceLabel.setLayoutData(new GridData());
            replaceText = new Text(this, SWT.BORDER);
            replaceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            replaceButton = new Button(this, SWT.PUSH);
            replaceButton.setText("Replace");
            replaceButton.setLayoutData(new GridData());
            replaceButton.addListener(SWT.Selection, e -> replace());
            update(false, false);
        }

        /** Shows or hides the bar and its replace row, and puts the focus in the find field. */
        void update(boolean showFind, boolean showReplace) {
            setVisible(showFind);
            ((GridData) getLayoutData()).exclude = !showFind;
            for (Control c : new Control[] {replaceLabel, replaceText, replaceButton}) {
                c.setVisible(showReplace);
                ((GridData) c.getLayoutData()).exclude = !showReplace;
            }
            getParent().layout(true, true);
            if (showFind) {
                findText.setFocus();
            }
        }

        private void findNext() {
            String pattern = findText.getText();
            if (pattern.isEmpty()) return;
            String text = target.getText();
            Point selection = target.getSourceViewer().getSelectedRange();
            int index = text.indexOf(pattern, selection.x + Math.max(selection.y, 0));
            if (index < 0) index = text.indexOf(pattern);
            if (index >= 0) {
                target.getSourceViewer().setSelectedRange(index, pattern.length());
                target.getSourceViewer().revealRange(index, pattern.length());
            }
        }

        private void replace() {
            Point selection = target.getSourceViewer().getSelectedRange();
            String text = target.getText();
            String pattern = findText.getText();
            if (selection.y > 0 && text.startsWith(pattern, selection.x) && selection.y == pattern.length()) {
                target.getSourceViewer().getTextWidget().replaceTextRange(selection.x, selection.y, replaceText.getText());
            }
            findNext();
        }
    }
}
