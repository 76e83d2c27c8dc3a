package app.utils;

import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * The way a documents view shows values: the formatter that writes them as shell text, and the
 * text that a new value of a given type starts from.
 */
public abstract class ValueFormat implements DocsViewContext {

    public abstract Formatter getFormatter();

    /** The text that the editor of a new value of this type starts with. */
    public abstract String toTemplateValue(FieldType type);

    public String toDisplayString(Object value) {
        return getFormatter().format(value).text;
    }

    public String toIdString(DocumentNode idNode) {
        return toDisplayString(idNode.getValue());
    }
}
