package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the collections selected in the main window's tree to the clipboard.
 */
class CopyCollectionListener extends SelectionAdapter {
  final MainMenuBuilder appWindowRef;

	CopyCollectionListener( final MainMenuBuilder appWindowRef) {
		this.appWindowRef = appWindowRef;
	}

	@Override
	public void widgetSelected( final SelectionEvent se) {   		
		appWindowRef.appWindow.getViewTree().copyCollections();
	}
}
