package t3.eldanex.gui.tips;

import org.eclipse.swt.widgets.Composite;

public abstract class WelcomeTabBase extends t3.utils.widgets.tabs.ItemHandler {

	protected WelcomeTabBase( Composite parent, int style ) {
		super( parent, style );
	}

	@Override
	public boolean setFocus() {
		super.setFocus();
		// Always reports success, whatever the superclass returned.
		return true;
	}

	/**
	 * Welcome tabs are not selectable.
	 *
	 * @return false
	 */
	@Override
	public boolean isSelectable() {
		return false;
	}

	/**
	 * Refreshes the content of the panel.
	 */
	public void refresh() {
	}

	/**
	 * Invoked when the panel containing this tab is hidden from the user
	 */
	public void onHidden() {
	}

	/**
	 * Invoked before the panel containing this tab is shown to the user
	 */
	public void onShown() {
	}
}
