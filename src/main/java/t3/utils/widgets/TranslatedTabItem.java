/*
 * Tab item whose text passes through the owner's translate call on every setText, and whose
 * tooltip is fetched from the owner on each request instead of being stored.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;

import t3.utils.widgets.tabs.BaseTabItem;

class TranslatedTabItem extends BaseTabItem
{
    final TabTextProvider owner;

    TranslatedTabItem(TabTextProvider owner, CTabFolder parent, int style, int index)
    {
        super(parent, style, index);
        this.owner = owner;
    }

    @Override
    public void setText(String text)
    {
        super.setText(owner.translate(this, text, false));
    }

    @Override
    public String getToolTipText()
    {
        return owner.getToolTip(this);
    }
}
