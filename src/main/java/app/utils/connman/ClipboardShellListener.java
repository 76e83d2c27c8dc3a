/*
 * Watches a shell's focus to offer importing a connection string found on the clipboard. On
 * deactivation it records in the owner whether the shell had any child shells open. On the next
 * activation it reads the clipboard. If the text differs from the last text seen, which is shared
 * across instances, it parses the text and, after the user confirms, adds the connection on the UI
 * thread.
 */
package app.utils.connman;

import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

class ClipboardShellListener extends ShellAdapter {

    final Shell shell;

    final ConnectionManagerDialog owner;

    ClipboardShellListener(ConnectionManagerDialog connectionManagerDialog, Shell shell) {
        this.owner = connectionManagerDialog;
        this.shell = shell;
    }

    @Override
    public void shellDeactivated(ShellEvent shellEvent) {
        // True only when this shell has no child shells at deactivation. Switching to one of its
        // own child dialogs, such as the confirmation opened below, therefore does not count as
        // leaving and coming back.
        this.owner.deactivatedWithoutChildren = this.shell.getShells().length == 0;
    }

    @Override
    public void shellActivated(ShellEvent shellEvent) {
        if (!this.owner.isFolderManager()) {
            return;
        }
        try {
            String text = ClipboardUtils.getText();
            // Because lastClipboardText is static, unchanged text prompts at most once across all
            // dialogs. The text is recorded before parsing, so text that fails to parse is not
            // tried again on later activations. A null clipboard makes equals throw, and the catch
            // below swallows that.
            if (!text.equals(ConnectionManagerDialog.lastClipboardText)) {
                ConnectionManagerDialog.lastClipboardText = text;
                Pair<MongoConnectionInfo, ConnectionUri> parsed = ConnectionStringParser.parseUri(text);
                MongoConnectionInfo connection = parsed.getKey();
                ConnectionUri path = parsed.getValue();
                // A prompt needs a parsed connection with no unreachable servers and a preceding
                // deactivation with no child shells open. Because && short-circuits, confirmImport
                // opens its dialog only when the flag is set.
                if (connection != null && !connection.hasUnreachableServers()) {
                    if (this.owner.deactivatedWithoutChildren && confirmImport()) {
                        WidgetUtils.runInUi(this.owner.getShell(), (Runnable) () -> {
                            ConnectionManager.getInstance().addConnection(connection, path);
                        });
                    }
                }
            }
        } catch (Exception ignored) {
            // clipboard content that is missing or not a connection string is ignored
        }
    }

    private boolean confirmImport() {
        // True only when the dialog returns 0, the index of the OK label in the button array;
        // cancel or any other result declines the import.
        return Dialogs.open(this.shell, "New connection was detected", createDetailsArea(), 5, "create_new_connection_from_clipboard", new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
    }

    private Function<Composite, Composite> createDetailsArea() {
        // Builds the dialog body inside the parent it receives: a one-column area holding a
        // wrapping label that fills the width.
        return composite -> {
            Composite area = new Composite(composite, 0);
            area.setLayout(GridLayoutBuilder.create().build());
            Label label = new Label(area, SWT.WRAP);
            label.setText(AppInfo.getName() + " detected a connection string on the clipboard.\nWould you like to import it?\n");
            label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
            return area;
        };
    }
}
