package t3.utils.export.importer;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.ExportItem;

/**
 * A list of the items that can be exported, each shown by its name.
 */
class ExportViewer extends ListViewer
{
    ExportViewer(Composite parent, List<ExportItem> items)
    {
        super(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        setContentProvider(ArrayContentProvider.getInstance());
        setLabelProvider(new ExportItemLabelProvider(this));
        setInput(items);
    }

    /** The selected item, or null when none is selected. */
    ExportItem getSelectedItem()
    {
        return (ExportItem)((IStructuredSelection)getSelection()).getFirstElement();
    }
}
