package t3.utils.gui.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.actions.CommandId;
import t3.utils.keymap.KeyStrokeUtils;
import t3.utils.widgets.GridDataBuilder;

/**
 * Asks the user to press a key combination for a command, and tells which other commands already
 * use it.
 */
public class KeyCaptureDialog extends Dialog {
    private final KeymapPage page;
    private final CommandId commandId;
    KeyStrokeUtils keyStroke;
    Text shortcutText;
    private Label conflictLabel;

    public KeyCaptureDialog(KeymapPage page, Shell parentShell, CommandId commandId) {
        super(parentShell);
        this.page = page;
        this.commandId = commandId;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Keyboard Shortcut");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label label = new Label(area, SWT.NONE);
        label.setText("Press the keyboard shortcut for \"" + commandId.getDescription() + "\":");
        shortcutText = new Text(area, SWT.BORDER | SWT.READ_ONLY);
        shortcutText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
        shortcutText.addKeyListener(new ShortcutKeyListener(this));
        // Traversal keys such as Tab and Escape are captured as shortcuts, not used to move focus.
        shortcutText.addTraverseListener(e -> e.doit = false);
        conflictLabel = new Label(area, SWT.WRAP);
        conflictLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(OK).setEnabled(false);
    }

    /** Widened so that the key listener can enable OK. */
    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }

    /** Shows which commands already use the captured stroke. */
    void onShortcutCaptured() {
        List<CommandId> conflicts = getConflictingCommands();
        StringBuilder text = new StringBuilder();
        if (!conflicts.isEmpty()) {
            text.append("Already assigned to: ");
            for (int i = 0; i < conflicts.size(); i++) {
                text.append(i == 0 ? "" : ", ").append(conflicts.get(i).getDescription());
            }
        }
        conflictLabel.setText(text.toString());
        conflictLabel.getParent().layout(true, true);
    }

    /** The other commands whose key strokes include the captured one. */
    public List<CommandId> getConflictingCommands() {
        List<CommandId> conflicts = new ArrayList<>();
        if (keyStroke == null) {
            return conflicts;
        }
        for (Map.Entry<CommandId, List<KeyStrokeUtils>> entry : page.keymap.toMap().entrySet()) {
            if (entry.getKey() != commandId && entry.getValue().contains(keyStroke)) {
                conflicts.add(entry.getKey());
            }
        }
        return conflicts;
    }

    public KeyStrokeUtils getKeyStroke() {
        return keyStroke;
    }
}
