package t3.eldanex.gui.tips;

import java.util.Map;

import t3.utils.state.ArgumentMap;

/**
 * Descriptor of the browser-based welcome tab, from which the tab is restored.
 */
public class WelcomeTabSettings extends t3.utils.state.DocumentNode {

	public WelcomeTabSettings() {
		super();
	}

	public WelcomeTabSettings( Map<String, String> properties ) {
		super( properties );
	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getType() {
		return "WelcomeTabWeb";
	}

	public WelcomeTabWebPanel createPanel( ArgumentMap args ) {
		return new WelcomeTabWebPanel( this, args );
	}
}
