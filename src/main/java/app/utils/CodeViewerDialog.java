/*
 * Shows text in a script editor configured for a given language, with a Close button and, unless
 * style bit 1 is set, an OK button wired to a copy listener. The text must be set before the
 * dialog opens: it is escaped with the configured editor tab width and loaded into the editor only
 * while the dialog area is built. Later setText calls do not reach an open editor, and getText
 * returns the stored string rather than anything shown in the viewer.
 */
package app.utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.uuid.AppSettings;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.editor.source.TextEscaper;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.editor.EditorLanguage;
import t3.utils.widgets.GridDataBuilder;

public class CodeViewerDialog extends BaseDialog {

	ScriptEditor codeViewer;
	String text = "";
	private EditorLanguage context;
	private int style;
	private boolean showOkButton;

	public CodeViewerDialog(Shell parent, EditorLanguage context, int style) {
		super(parent);

		// The same style flags are handed to the script editor in createDialogArea as well as
		// deciding whether the OK button appears.
		this.style = style;

		this.context = context;
		// the OK button is shown only when style bit 1 is not set
		this.showOkButton = (style & 1) != 1;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		setDialogTitle("Code Viewer");

		codeViewer = new ScriptEditor(comp, 0, context, style);
		codeViewer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 400).build());

		// Escaping uses the tab width read from AppSettings at the moment the dialog area is
		// built.
		TextEscaper te = new TextEscaper(AppSettings.getInstance().getEditorTabWidth());
		codeViewer.setText(te.escape(text));

		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// close code viewer
		createButton(parent, 0, IDialogConstants.CLOSE_LABEL, false);

		// The copy listener receives this dialog, so it can read back the text through getText.
		if (showOkButton) {
			Button bCopy = createButton(parent, 1, IDialogConstants.OK_LABEL, true);
			bCopy.addSelectionListener(new TextCopyListener(this));
		}
	}

	public void setText(String text) {
		this.text  = text;
	}

	public String getText() {
		return this.text;
	}


}
