package app.utils.connman;

import org.eclipse.swt.graphics.Color;

import t3.model.ItemRecord;

/**
 * Gives the text colour of a connection tree entry.
 */
@FunctionalInterface
public interface ColorProvider {
    Color getForeground(ItemRecord record, Color defaultForeground);
}
