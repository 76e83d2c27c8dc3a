/*
 * Full-width header row that shows one title label in the in-app registration title font, with 15
 * pixels of space below it. setText replaces the title after construction.
 */
package t3.utils.gui.dialogs.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridDataBuilder;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;

public class TitledPanel extends Composite {
	private final Label label;

	public TitledPanel(Composite parent, String text) {
		super(parent, SWT.NONE);
		this.setLayout(
				GridLayoutBuilder.create().extendedMargins(0, 0, 0, 15).build());
		// Grabs horizontal space only, so the row spans the width while its height stays at the
		// label's size plus the bottom margin.
		this.setLayoutData(
				GridDataBuilder.create().grab(true, false).build());

		this.label = new Label(this, SWT.NONE);
		label.setFont(FontUtils.getFontForDisplay(FontKind.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay()));
		label.setText(text);
	}

	public void setText(String text) {
		this.label.setText(text);
	}
}
