/*
 * Edits a free-text note of up to 2000 characters for an item whose styled text is shown above the
 * input. A counter below the text box is refreshed on every edit. The limit is enforced by the
 * native text limit on macOS and, elsewhere, by a verify listener that cuts inserted text to the
 * room left. On OK the trimmed text is stored, and getValue returns null when that text is empty.
 * An info box explains how notes are shown.
 */
package t3.utils.gui.dialogs;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.InfoMessageComposite;
import app.utils.Platform;
import t3.utils.widgets.ElidingLabel;

public class NoteEditDialog extends Dialog {

    /**
     * Counted with CRLF pairs taken as one character, both in remainingCharacters and in the
     * verify listener.
     */
    private static final int MAX_NOTE_LENGTH = 2000;

    private ElidingLabel editor;
    private Text noteText;
    private Label counterLabel;

    private String title;
    private StyledString styledContent;
    private String note;

    public NoteEditDialog(Shell parentShell, String title, StyledString element, String note) {
        super(parentShell);
        this.title = title;
        this.styledContent = element;
        // A null note becomes "", so getText never starts from null and getValue still returns
        // null for "no note".
        this.note = (note == null) ? "" : note;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topComposite = (Composite) super.createDialogArea(parent);
        topComposite.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        topComposite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());

        editor = new ElidingLabel(topComposite, SWT.NONE);
        editor.setStyledText(styledContent);
        editor.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).build());

        noteText = new Text(topComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        noteText.setLayoutData(GridDataBuilder.create().grab(true, true).span(2, 1).build());
        noteText.setText(note);
        noteText.setFocus();
        // Added only after setText, because updateCounter reads counterLabel, which is created
        // further down.
        noteText.addModifyListener(e -> updateCounter());

        if (Platform.isMac()) {
            noteText.setTextLimit(MAX_NOTE_LENGTH);
        } else {
            // normalise line breaks and cut the input to the remaining length
            noteText.addVerifyListener(e -> {
                e.text = e.text.replace("\r\n", "\n");
                // Example: with 1990 characters present, a 15-character paste is cut to its first
                // 10.
                int remCount = remainingCharacters();
                if (e.text.length() > remCount) {
                    e.text = e.text.substring(0, remCount);
                }
            });
        }

        counterLabel = new Label(topComposite, SWT.NONE);
        counterLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
        counterLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Sets the initial count once the label exists; later updates come from the modify
        // listener.
        updateCounter();

        InfoMessageComposite localStorageInfoComposite = new InfoMessageComposite(topComposite, "A notepad icon will be shown next to items " +
                "with a note and the note will be displayed when the user hovers over the item. \n\nNotes are only saved locally.");

        localStorageInfoComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).span(1, 1).build());

        return topComposite;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
            shell.setText(title);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // Trimmed here, so a note of only spaces or newlines ends up empty and getValue then
            // reports null.
            note = noteText.getText().trim();
        }
        super.buttonPressed(buttonId);
    }

    private int remainingCharacters() {
        // Floors at 0, so an existing note that is already over the limit allows no more input and
        // the substring length is never negative.
        return Math.max(MAX_NOTE_LENGTH - noteText.getText().replace("\r\n", "\n").length(), 0);
    }

    private void updateCounter() {
        counterLabel.setText(remainingCharacters() + " characters remaining.");
    }

    public String getValue() {
        return note.isEmpty() ? null : note;
    }

    protected Point getInitialSize() {
        // Passes 600 and 330 as size hints to computeSize, so the initial size follows the shell's
        // computed size for those hints.
        return getShell().computeSize(600, 330);
    }

}
