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
		// Any selection sets the opener to the mode the user picked, and the combo shows that mode.
		// This relies on the combo items being listed in the same order as the mode enum's
		// ordinals.
		SourceMode picked = SourceMode.values()[parentTab.modeCombo.getSelectionIndex()];
		parentTab.opener.setMode(picked);
		parentTab.modeCombo.select(picked.ordinal());
	}
}
