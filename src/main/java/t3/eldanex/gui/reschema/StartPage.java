/*
 * First wizard page, with two radio buttons for working on a single collection or merging two.
 * Each button gets a listener holding this page, and isSingleCollectionSelected reports the
 * resulting choice.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.WizardPage;

public class StartPage extends WizardPage {
	/**
	 * Starts true, so the page reports single-collection mode even before either button is
	 * clicked.
	 */
	boolean singleCollectionSelected = true;

	public StartPage() {
		super("Start");
	}

	@Override
	protected void createControls(final Composite parent) {
		Button single;
		Button merge;
		
		single = new Button(parent, SWT.RADIO);
		single.setText("Single collection");
		// Passes this page so the listener can set the flag directly.
		single.addSelectionListener(new SingleCollectionSelectionListener(this));
		
		merge = new Button(parent, SWT.RADIO);
		merge.setText("Merge two collections");
		merge.addSelectionListener(new MergeSelectionListener(this));
	}

	public boolean isSingleCollectionSelected() {
		return singleCollectionSelected;
	}
}
