package app.utils.docsview;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.DocsViewContext;
import app.utils.document.DocumentNode;

/**
 * Cell labels of the documents table: nodes are labelled through the view's formatter like the
 * tree's, and type icons are shown when asked for.
 */
public class DocumentTableLabelProviderBase extends DocumentTreeLabelProviderBase {

    protected final boolean showImages;

    public DocumentTableLabelProviderBase(Display display, boolean showImages, DocsViewContext formatter) {
        super(display, formatter);
        this.showImages = showImages;
    }

    @Override
    public Image getImage(Object element) {
        if (showImages && element instanceof DocumentNode) {
            return TableTypeIcons.getInstance().getImage(((DocumentNode) element).getType());
        }
        return null;
    }
}
