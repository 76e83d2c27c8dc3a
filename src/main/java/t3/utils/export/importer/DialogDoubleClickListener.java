package t3.utils.export.importer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse listener that forwards double clicks to the dialog.
 */
class DialogDoubleClickListener extends MouseAdapter 
{
    final ExportDialog dialog;
    
    DialogDoubleClickListener(ExportDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override public void mouseDoubleClick(MouseEvent e)
    {
        // Any double click opens the dialog's current selection. The click position is not used.
        this.dialog.openSelectedItem();
    }
}
