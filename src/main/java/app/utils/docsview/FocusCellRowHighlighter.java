package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Focus cell highlighter for full-selection tables: the whole row of the focus cell stays
 * highlighted as the selected row, and the rows are repainted when the focus cell moves.
 */
public class FocusCellRowHighlighter extends FocusCellHighlighter {

    private final ColumnViewer viewer;

    public FocusCellRowHighlighter(ColumnViewer viewer) {
        super(viewer);
        this.viewer = viewer;
    }

    @Override
    protected void focusCellChanged(ViewerCell newCell, ViewerCell oldCell) {
        super.focusCellChanged(newCell, oldCell);
        redrawRow(oldCell);
        redrawRow(newCell);
    }

    private void redrawRow(ViewerCell cell) {
        if (cell == null || viewer.getControl().isDisposed()) {
            return;
        }
        Rectangle bounds = cell.getViewerRow().getBounds();
        viewer.getControl().redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
    }
}
