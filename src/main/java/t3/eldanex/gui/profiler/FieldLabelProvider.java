package t3.eldanex.gui.profiler;

import java.util.Date;

import org.bson.Document;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.eldanex.gui.profiler.model.DocumentField;
import t3.utils.common.format.DateFormats;
import t3.utils.mongo.DocumentCodec;

/**
 * Shows one field of a profiler row in its table column: dates as time stamps, documents as JSON.
 */
class FieldLabelProvider extends ColumnLabelProvider {

    final DocumentsPanel panel;
    final DocumentField field;

    FieldLabelProvider(DocumentsPanel panel, DocumentField field) {
        this.panel = panel;
        this.field = field;
    }

    /** The row's value of this column's field, as a plain value; null when the row lacks it. */
    Object getValue(Object element) {
        if (!(element instanceof Collection2 row)) {
            return null;
        }
        DocumentNode node = row.getChild(field.getFieldName());
        if (null == node) {
            return null;
        }
        if (node instanceof Database object) {
            return DocumentCodec.toDocument(object);
        }
        return node.getValue();
    }

    @Override
    public String getText(Object element) {
        Object value = getValue(element);
        if (null == value) {
            return "";
        }
        if (value instanceof Date date) {
            return DateFormats.timeFormat.format(date);
        }
        if (value instanceof Document document) {
            return document.toJson();
        }
        return String.valueOf(value);
    }

    @Override
    public String getToolTipText(Object element) {
        return getText(element);
    }
}
