package app.utils;

import org.bson.types.ObjectId;

import app.utils.document.DocumentNode;

/**
 * What a documents view asks of the way it shows values: node labels, descriptions of ids, the
 * formatter, and a visit of a node that gives its displayed value.
 */
public interface DocsViewContext {

    String describe(ObjectId id);

    String formatLabel(DocumentNode node);

    Formatter getOptions();

    Object visit(DocumentNode node);
}
