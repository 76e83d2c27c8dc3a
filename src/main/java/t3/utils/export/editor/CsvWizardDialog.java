/*
 * Wizard dialog for the CSV options panel. It keeps a reference to the panel that opened it and
 * starts at 520 by 460, with both values passed through scaleX and scaleY.
 */
package t3.utils.export.editor;

import static t3.utils.swt.SwtUtils.scaleX;
import static t3.utils.swt.SwtUtils.scaleY;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.wizard.ExportWizardDialog;

class CsvWizardDialog extends ExportWizardDialog {

	final CsvOptionsPanel owner;

	CsvWizardDialog(CsvOptionsPanel panel, Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		owner = panel;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(scaleX(520), scaleY(460));
	}
}
