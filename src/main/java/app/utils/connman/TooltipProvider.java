package app.utils.connman;

import t3.model.ItemRecord;

/**
 * Supplies the tooltip of a saved item shown in a connection tree.
 */
@FunctionalInterface
public interface TooltipProvider {

    String getTooltip(ItemRecord record);
}
