package app.compare.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.pairs.EndpointSide;

/**
 * Toolbar of a compare panel: its items expand, collapse and switch the layout of the compare view,
 * pick the side it works on, run its action, and add or remove target endpoints.
 */
public class ComparePanelController {

	/**
	 * The compare view that the toolbar drives.
	 */
	public interface CompareView {

		void expandAll();

		void collapseAll();

		void selectSide( EndpointSide side );

		void showTreeMode();

		void showListMode();

		void performAction();
	}

	/**
	 * The check item that shows the view as a tree when selected and as a list otherwise.
	 */
	static class ViewModeToggle {

		final ToolItem item;

		ViewModeToggle( ToolItem item ) {

			this.item = item;
		}

		boolean isTreeMode() {

			return item.getSelection();
		}
	}

	final CompareView compareView;
	/** The view that expands and picks the target side; the compare view itself unless given. */
	final CompareView helper;
	/** The target endpoints of the panel, one entry per target added. */
	final List<EndpointSide> targetList;
	final ViewModeToggle viewModeToggle;

	public ComparePanelController( ToolBar toolBar, CompareView compareView, CompareView helper, List<EndpointSide> targetList ) {

		this.compareView = compareView;
		this.helper = helper != null ? helper : compareView;
		this.targetList = targetList;

		addItem( toolBar, SWT.PUSH, "Expand all" ).addSelectionListener( new ExpandAllListener( this ) );
		addItem( toolBar, SWT.PUSH, "Collapse all" ).addSelectionListener( new CollapseAllListener( this ) );
		addItem( toolBar, SWT.PUSH, "Source" ).addSelectionListener( new SourceSelectionListener( this ) );
		addItem( toolBar, SWT.PUSH, "Target" ).addSelectionListener( new SelectTargetListener( this ) );
		addItem( toolBar, SWT.PUSH, "Add target" ).addSelectionListener( new TargetAddListener( this ) );
		addItem( toolBar, SWT.PUSH, "Remove target" ).addSelectionListener( new TargetRemoveListener( this ) );
		ToolItem treeMode = addItem( toolBar, SWT.CHECK, "Tree view" );
		treeMode.setSelection( true );
		viewModeToggle = new ViewModeToggle( treeMode );
		treeMode.addSelectionListener( new ToggleSelectionListener( this ) );
		addItem( toolBar, SWT.PUSH, "Run" ).addSelectionListener( new ToolbarActionListener( this ) );
	}

	private static ToolItem addItem( ToolBar toolBar, int style, String text ) {

		ToolItem item = new ToolItem( toolBar, style );
		item.setText( text );
		return item;
	}
}
