/*
 * Content provider that expects the viewer input to be a List and returns its elements as an
 * array; any other input fails the cast.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class DocsTableViewStateConverter implements IStructuredContentProvider {

    DocsTableViewStateConverter(CollectionViewer viewer) {
        this.viewer = viewer;
    }

    final CollectionViewer viewer;

    @Override
    public Object[] getElements(Object inputElement) {
        return ((List<?>)inputElement).toArray();
    }

}
