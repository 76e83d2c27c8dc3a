/*
 * Column label provider for document tree rows. Text comes from the DocsViewContext formatter, and
 * the foreground is the colour of the nearest ColorAnnotation on the node or its ancestors. Rows
 * that are not DocumentNode instances, such as placeholders, get empty text.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.DocsViewContext;
import app.utils.document.ColorAnnotation;
import app.utils.document.DocumentNode;

public class DocumentTreeLabelProviderBase extends ColumnLabelProvider {
    protected Display display;
    protected DocsViewContext formatter;

    public DocumentTreeLabelProviderBase(final Display display, final DocsViewContext formatter) {
        this.display = display;
        this.formatter = formatter;
    }

    @Override
    public String getText(final Object element) {
        // Non-node rows, for example the "loading..." string, show no text.
        if (element == null || !(element instanceof DocumentNode)) {
            return "";
        }
        return this.formatter.formatLabel((DocumentNode) element);
    }

    @Override
    public Color getBackground(final Object element) {
        if (element == null || !(element instanceof DocumentNode)) {
            return super.getBackground(element);
        }
        final DocumentNode node = (DocumentNode) element;
        return super.getBackground(element);
    }

    @Override
    public Color getForeground(final Object element) {
        if (element == null || !(element instanceof DocumentNode)) {
            return super.getBackground(element);
        }
        final DocumentNode n = (DocumentNode) element;
        // When no node in the ancestor chain carries a ColorAnnotation, null is returned, which
        // JFace treats as the default colour.
        return (Color) n.findAttributeInAncestors(ColorAnnotation.class).map(a -> ((ColorAnnotation) a).getColor()).orElse(null);
    }
}
