/*
 * Shows a FieldMatch row's match type as text in its column, and an empty string for any other
 * element.
 */
package app.export.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.compare.FieldMatch;

class TextLabelProvider extends ColumnLabelProvider {

    final ExportPanel panel;

    TextLabelProvider(ExportPanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object cell) {
        return cell instanceof FieldMatch ? ((FieldMatch) cell).matchType.toString() : "";
    }

}
