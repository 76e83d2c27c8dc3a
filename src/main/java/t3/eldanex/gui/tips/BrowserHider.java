/*
 * Hides the panel's browser on every resize of the panel; the WelcomeTabWebPanel constructor
 * registers it only on Windows.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class BrowserHider extends ControlAdapter {

	final WelcomeTabWebPanel panel;

	BrowserHider( WelcomeTabWebPanel panel ) {
		this.panel = panel;
	}

	@Override
	public void controlResized( ControlEvent e ) {
		panel.browser.setVisible( false );
	}
}
