package app.compare.ui;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.WindowHost;
import app.utils.document.DocumentNode;

/**
 * Draws a connector line on the overlay between each left row and its matched right row.
 */
class MatchLinePainter implements PaintListener {
	final CompareEditor			view;

	MatchLinePainter( CompareEditor view ) {

		this.view = view;
	}

	@Override
	public void paintControl( final PaintEvent e ) {

		// Ensure that the inner controls have the same height
		if( view.leftTable.getViewer().getTree().getItemHeight() != view.rightTable.getViewer().getTree().getItemHeight() ) {
			view.leftTable.getViewer().getControl().getParent().layout( true, true );
			view.rightTable.getViewer().getControl().getParent().layout( true, true );
		}

		List<TreeItem> leftItems = WindowHost.toList( view.leftTable.getViewer().getTree().getItems() );
		Map<DocumentNode, TreeItem> rightItemMap = WindowHost.toItemMap( view.rightTable.getViewer().getTree().getItems() );

		for( TreeItem leftItem : leftItems ) {
			// The cast assumes every left tree item carries a DocumentNode as its data.
			DocumentNode item1 = (DocumentNode) leftItem.getData();

			// If there is no match for this item, keep going
			DocumentNode key = item1.getCounterpart();
			if( key == null ) {
				continue;
			}
			TreeItem rightItem = rightItemMap.get( key );
			if( rightItem == null ) {
				continue;
			}
			if( view.leftTable.ignoredFields.matchesPath( item1.getKey() ) ) {
				continue;
			}

			leftItem.setForeground( view.getDisplay().getSystemColor( SWT.COLOR_BLACK ) );
			rightItem.setForeground( view.getDisplay().getSystemColor( SWT.COLOR_BLACK ) );

			// Position of item row relative to top of tree table:
			Rectangle leftItemBounds = leftItem.getBounds();
			Rectangle rightItemBounds = rightItem.getBounds();

			// Position of tree table in shell:
			Rectangle leftTableBounds = view.leftTable.getBounds();
			Rectangle rightTableBounds = view.rightTable.getBounds();

			// Position of left and right tree tables on screen:
			Point displayBoundsLeft = view.toDisplay( leftTableBounds.x - 2, leftTableBounds.y );
			Point displayBoundsRight = view.toDisplay( rightTableBounds.x, rightTableBounds.y );

			// Position of row item relative to tree table (add x and width for left)
			int relYLeft = leftItemBounds.y + (leftItemBounds.height / 2);
			int relYRight = rightItemBounds.y + (rightItemBounds.height / 2);

			// Position relative to screen
			Point displayYLeft = view.leftTable.getViewer().getTree().toDisplay( 0, relYLeft );
			Point displayYRight = view.rightTable.getViewer().getTree().toDisplay( 0, relYRight );

			// Position in shell
			Point shellBoundsLeft = view.overlay.toControl( displayBoundsLeft.x + leftTableBounds.width, displayYLeft.y );
			Point shellBoundsRight = view.overlay.toControl( displayBoundsRight.x, displayYRight.y );

			// A 5-pixel gray line under a 3-pixel line in the side's colour leaves a 1-pixel gray
			// outline on each edge.
			e.gc.setAntialias( SWT.ON );
			e.gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_GRAY ) );
			e.gc.setLineWidth( 5 );
			e.gc.drawLine( shellBoundsLeft.x, shellBoundsLeft.y, shellBoundsRight.x, shellBoundsRight.y );
			e.gc.setForeground( item1.getSide().getSyncColour() != null ? item1.getSide().getSyncColour() : Display.getDefault().getSystemColor( SWT.COLOR_GRAY ) );
			e.gc.setLineWidth( 3 );
			e.gc.drawLine( shellBoundsLeft.x, shellBoundsLeft.y, shellBoundsRight.x, shellBoundsRight.y );
		}
	}
}
