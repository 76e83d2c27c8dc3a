package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.mode.SourceMode;

class ModeSelectionListener extends SelectionAdapter {
	final ConnectionInfo parentTab;

	ModeSelectionListener(ConnectionInfo srcServer) {
		super();
		this.parentTab = srcServer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any selection resets the opener to DEFAULT, then sets the combo from the settings state,
		// so the combo shows the stored mode rather than the one the user picked.
		parentTab.opener.setMode(SourceMode.DEFAULT);
		// This relies on the combo items being listed in the same order as the mode enum's
		// ordinals.
		parentTab.modeCombo.select(parentTab.settings.getState().getMode().ordinal());
	}
}
