package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that copies the collection currently selected in the main menu's window.
 */
class CopyCollectionListener extends SelectionAdapter {
  final MainMenuBuilder appWindowRef;

	CopyCollectionListener( final MainMenuBuilder appWindowRef) {
		this.appWindowRef = appWindowRef;
	}

	@Override
	public void widgetSelected( final SelectionEvent se) {   		
		appWindowRef.appWindow.copySelectedCollection();
	}
}
