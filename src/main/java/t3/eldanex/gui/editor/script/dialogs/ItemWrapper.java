package t3.eldanex.gui.editor.script.dialogs;

import t3.utils.widgets.tabs.ItemHandler;

/**
 * A tab item that stands in for another one; actions on the tab go to the wrapped item.
 */
public interface ItemWrapper
{
   ItemHandler getWrappedItem();
}
