/*
 * Key listener that passes each pressed key to the CompareEditor's key handling, always with the
 * editor's right table as the target.
 */
package app.compare.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressListener extends KeyAdapter {
	final CompareEditor	view;

	KeyPressListener( CompareEditor view ) {

		this.view = view;
	}

	@Override
	public void keyPressed( KeyEvent e ) {

		view.handleKey( e, view.rightTable );
	}
}
