/*
 * Before the export field menu appears, enables or disables the move up, move down, tick and
 * untick buttons to match the panel's current selection. It then binds each button to its export
 * command id. With nothing selected, all four buttons are disabled. Otherwise tick and untick are
 * enabled, and the move buttons depend on where the selection sits in the field list.
 */
package app.export.fieldselect;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class ExportMenuListener extends MenuAdapter {
	final FieldSelectorPanel controller;
	final ToggleButton moveUpButton;
	final ToggleButton moveDownButton;
	final ToggleButton tickButton;
	final ToggleButton untickButton;

	ExportMenuListener(FieldSelectorPanel controller, ToggleButton moveUpButton, ToggleButton moveDownButton,
			ToggleButton tickButton, ToggleButton untickButton) {
		this.controller = controller;
		this.moveUpButton = moveUpButton;
		this.moveDownButton = moveDownButton;
		this.tickButton = tickButton;
		this.untickButton = untickButton;
	}

	@Override
	public void menuShown(MenuEvent e) {

		IStructuredSelection selection = controller.getSelection();
		if (selection.isEmpty()) {
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);

			tickButton.setEnabled(false);
			untickButton.setEnabled(false);
		} else {

			FieldItem first = (FieldItem) selection.getFirstElement();
			// Move up needs the first selected field below the top: index 0 disables it, index 2
			// enables it.
			moveUpButton.setEnabled(controller.copyFields().indexOf(first) > 0);
			// With 5 fields, the first selected at index 3 and 2 selected, 3 + 2 = 5 is not below
			// 5, so move down is disabled.
			moveDownButton
					.setEnabled((controller.copyFields().indexOf(first) + selection.size()) < controller.copyFields()
							.size());

			tickButton.setEnabled(true);
			untickButton.setEnabled(true);
		}

		ActionIdBinder.bind(moveUpButton, CommandId.EXPORT_MOVE_UP);
		ActionIdBinder.bind(moveDownButton, CommandId.EXPORT_MOVE_DOWN);

		ActionIdBinder.bind(tickButton, CommandId.EXPORT_TICK_FIELDS);
		ActionIdBinder.bind(untickButton, CommandId.EXPORT_UNTICK_FIELDS);

	}

}
