/*
 * Shows a non-modal dialog for editing one JSON document, with an info bar, an undo/redo toolbar
 * and a find/replace toolbar above the editor. On OK it does nothing while the busy check reports
 * true or the text fails validation; otherwise it passes the edited document to the accept
 * callback and closes. Closing asks before discarding a dirty editor, unless OK or Cancel has
 * already cleared unsavedChanges. Whenever the close goes ahead, the close callback is notified.
 * Each text change updates the title's dirty marker and whether the undo and redo buttons are
 * enabled.
 */
package t3.utils.jsoneditor;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.DatabaseInfoBar;
import eldanex.gui.CollectionType;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import app.utils.connman.Connection2;
import app.utils.gui.PopupFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.dialogs.Dialogs;

public class JsonEditorDialog extends BaseDialog {

    private final Connection2 connManager;
    private final String documentName;
    private final String initialText;
    /**
     * Receives the edited document once OK passes the busy check and validation.
     */
    private final Consumer onAccept;
    /**
     * May be null, which skips the check; otherwise its result is cast to Boolean, and true blocks
     * OK.
     */
    private final Supplier busyCheck;
    /**
     * Receives this dialog each time a close is allowed to go ahead.
     */
    private final Consumer onClose;

    // Cleared on OK or Cancel so that closing does not ask about unsaved changes
    private boolean unsavedChanges = true;
    private Composite dialogArea;
    private Composite toolbarArea;
    /**
     * Package-visible, and enabled or disabled only by updateUndoRedoState.
     */
    ToolItem undoItem;
    ToolItem redoItem;

    public JsonEditorDialog(Shell parentShell, Connection2 connManager, String documentName, String initialText, Consumer onAccept, Supplier busyCheck, Consumer onClose, int width, int height, boolean resize) {
        super(parentShell, width, height, resize);
        setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER);
        // With blocking turned off, open() returns at once, so callers learn the outcome only
        // through onAccept and onClose.
        setBlockOnOpen(false);
        this.connManager = connManager;
        this.documentName = documentName;
        this.initialText = initialText;
        this.onAccept = onAccept;
        this.busyCheck = busyCheck;
        this.onClose = onClose;
    }

    public JsonEditorDialog(Shell parentShell, Connection2 connManager, String documentName, String initialText, Consumer onAccept, Supplier busyCheck, Consumer onClose, int width, int height) {
        // Uses the same settings but keeps the resize argument false.
        this(parentShell, connManager, documentName, initialText, onAccept, busyCheck, onClose, width, height, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        dialogArea = (Composite) super.createDialogArea(parent);

        // The toolbars must exist before the listeners are attached, because the modify listener
        // calls updateUndoRedoState, which dereferences undoItem and redoItem.
        createToolbars();

        jsonEditor.addKeyListener(new EditorKeyAdapter(this));
        jsonEditor.addTextModifyListener(e -> {
            // For example, with a title of "Doc" and a dirty editor, the shell reads "* Doc"; once
            // the editor is clean it reads "Doc" again.
            getShell().setText((jsonEditor.isDirty() ? "* " : "") + title);
            updateUndoRedoState();
        });
        jsonEditor.addEditorListener(new EditorModifyAdapter(this));

        return dialogArea;
    }

    @Override
    protected void layoutControls() {
        Composite infoPanelWrapper = new Composite(dialogArea, SWT.NONE);
        infoPanelWrapper.setLayout(GridLayoutBuilder.create().numColumns(1).spacing(0, 0).extendedMargins(8, 8, 0, 0).build());
        infoPanelWrapper.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // The info bar is built in its own wrapper so the extended 8-pixel left and right margins
        // apply to it alone.
        DatabaseInfoBar infoPanel = DatabaseInfoBar.open(infoPanelWrapper, connManager, documentName, initialText, CollectionType.COLLECTION, Optional.empty());
        infoPanel.setDatabase(connManager.getSettings().getDefaultDatabase(true));
        infoPanel.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Each moveAbove places its control directly before editorControl, so the three calls give
        // the order: info bar, separator, toolbar, editor.
        infoPanelWrapper.moveAbove(editorControl);

        Control separatorComp = WidgetUtils.createHorizontalSeparator(dialogArea);
        separatorComp.moveAbove(editorControl);
        toolbarArea.moveAbove(editorControl);
        // Relayout is needed because the child order was changed after the controls were created.
        dialogArea.layout();
    }

    @Override
    protected void cancelPressed() {
        // Cleared before the base cancel closes the dialog, so close() discards edits without
        // asking.
        unsavedChanges = false;
        super.cancelPressed();
    }

    @Override
    protected void okPressed() {
        if (busyCheck != null && (Boolean) busyCheck.get()) {
            Dialogs.showInfo(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        // Invalid text leaves the dialog open and the flag unchanged.
        if (!validateJson(jsonEditor.getText())) {
            return;
        }
        // Cleared before okPressed closes the dialog, because close() would otherwise prompt while
        // the editor is still dirty.
        unsavedChanges = false;
        onAccept.accept(getEditedDocument());
        super.okPressed();
    }

    @Override
    public boolean close() {
        if (unsavedChanges && jsonEditor.isDirty()) {
            // Button 0, "Discard Changes", is the default; any other result cancels the close and
            // returns focus to the editor.
            if (Dialogs.ask(getShell(), "JSON Document Editor", "You have unsaved JSON changes.", MessageDialog.QUESTION, new String[]{"Discard Changes", "Cancel Closing"}, 0) != 0) {
                jsonEditor.setFocus();
                return false;
            }
        }
        // Runs before the base close, only on the path where closing proceeds.
        onClose.accept(this);
        return super.close();
    }

    private void createToolbars() {
        toolbarArea = new Composite(dialogArea, SWT.NONE);
        toolbarArea.setLayout(
                GridLayoutBuilder.create()
                        .margins(5, 0)
                        .spacing(8, 5)
                        .build()
        );
        toolbarArea.setLayoutData(
                GridDataBuilder.fill()
                        .align(SWT.FILL, SWT.CENTER)
                        .grab(true, false)
                        .build()
        );

        Composite undoRedoArea = new Composite(toolbarArea, SWT.NONE);
        // The 3 matches the three children added below: the undo/redo toolbar, a vertical
        // separator and the find toolbar.
        undoRedoArea.setLayout(PopupFactory.createGridLayout(3));

        ToolBar undoToolbar = (ToolBar) WidgetFactory.TOOLBAR.create(undoRedoArea);
        undoToolbar.setLayoutData(GridDataBuilder.fill()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        undoItem = new ToolItem(undoToolbar, SWT.PUSH);
        undoItem.setImage(IconFactory.getImage(IconName.Undo));
        ActionIdBinder.bind(undoItem, "Undo", CommandId.GENERAL_UNDO);
        // Both items start disabled and are enabled only when the undo manager reports something
        // to undo or redo.
        undoItem.setEnabled(false);
        undoItem.addSelectionListener(new UndoSelectionListener(this));

        redoItem = new ToolItem(undoToolbar, SWT.PUSH);
        redoItem.setImage(IconFactory.getImage(IconName.Redo));
        ActionIdBinder.bind(redoItem, "Redo", CommandId.GENERAL_REDO);
        redoItem.setEnabled(false);
        redoItem.addSelectionListener(new RedoSelectionListener(this));

        WidgetUtils.createVerticalSeparator(undoRedoArea, GridDataBuilder.defaults()
                .hint(8, 16)
                .align(SWT.CENTER, SWT.CENTER)
                .grab(false, false)
                .build());
        ToolBar findToolbar = (ToolBar) WidgetFactory.TOOLBAR.create(undoRedoArea);
        findToolbar.setLayoutData(GridDataBuilder.fill()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());

        ToolItem findItem = new ToolItem(findToolbar, SWT.PUSH);
        findItem.setText("Find");
        findItem.setImage(IconFactory.getImage(IconName.InTableSearch));
        ActionIdBinder.bind(findItem, "Find", CommandId.FIND_REPLACE_OPEN_FIND);
        // The find and replace listeners each get this dialog rather than the item, so they can
        // reach its editor.
        findItem.addSelectionListener(new SelectionHandler(this));
        findItem.setEnabled(true);

        ToolItem replaceItem = new ToolItem(findToolbar, SWT.PUSH);
        replaceItem.setText("Replace");
        ActionIdBinder.bind(replaceItem, "Replace", CommandId.FIND_REPLACE_OPEN_REPLACE);
        replaceItem.setImage(IconFactory.getImage(IconName.Replace));
        replaceItem.addSelectionListener(new ReplaceSelectionListener(this));
    }

    final void updateUndoRedoState() {
        // Reads the current state from the source viewer's undo manager, so the buttons reflect
        // its history after each text change.
        IUndoManager uMngr = jsonEditor.getSourceViewer().getUndoManager();
        undoItem.setEnabled(uMngr.undoable());
        redoItem.setEnabled(uMngr.redoable());
    }
}
