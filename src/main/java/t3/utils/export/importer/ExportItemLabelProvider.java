/*
 * Supplies labels for a JFace viewer: an ExportItem shows its name field, and any other element
 * gets the text from the base LabelProvider.
 */
package t3.utils.export.importer;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider that shows the name of export items.
 */
class ExportItemLabelProvider extends LabelProvider
{
    final ExportViewer viewer;
    
    ExportItemLabelProvider(ExportViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override public String getText(Object element) 
    {
        if (element instanceof t3.utils.export.ExportItem)
        {
            return ((t3.utils.export.ExportItem) element).name;
        }
        return super.getText(element);
    }
}
