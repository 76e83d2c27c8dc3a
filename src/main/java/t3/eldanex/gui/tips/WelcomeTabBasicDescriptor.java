/*
 * Describes the basic welcome tab as a document node of type WelcomeTabBasic with order 1. It
 * builds its panel from an argument map through create, which delegates to createPanel and passes
 * itself as the descriptor.
 */
package t3.eldanex.gui.tips;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.views.ViewPanel;

/**
 * Descriptor of the basic welcome tab.
 */
public class WelcomeTabBasicDescriptor extends t3.utils.state.DocumentNode {

	public WelcomeTabBasicDescriptor() {
		super();
	}

	public WelcomeTabBasicDescriptor( Map<String, String> properties ) {
		super( properties );
	}

	@Override
	public int getOrder() {
		return 1;
	}

	@Override
	public String getType() {
		return "WelcomeTabBasic";
	}

	public WelcomeTabBasicPanel createPanel( ArgumentMap args ) {
		return new WelcomeTabBasicPanel( this, args );
	}

	@Override
	public ViewPanel create( ArgumentMap args ) {
		return createPanel( args );
	}

}
