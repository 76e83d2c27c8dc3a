package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the replacement text on to the search target, if the find text isn't empty.
 * 
 *
 */
class ViewContext extends SelectionAdapter {
	final FindReplaceBar bar;

	ViewContext(FindReplaceBar bar) {
		super();
		this.bar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// With an empty find text there's nothing to match, so no replacement is made.
		if (bar.findText.getText().isEmpty())
			return;

		bar.searchTarget.replace(bar.replaceText.getText());
	}
}
