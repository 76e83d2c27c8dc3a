/*
 * CTabFolder that creates its renderer through an overridable hook and keeps a list of the page
 * controls it is given. Every addItem overload funnels into the six-argument version, which stores
 * the control, creates the CTabItem and wires it up. The overloads default the tooltip and data to
 * null, closing to off and the index to the end. Each tab's dispose listener removes its control
 * from the list, so the list and selectControl track only live tabs.
 */
package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TabFolderBase extends CTabFolder
{
    /**
     * Page controls in the order they were added, not in tab order; this is a raw List.
     */
    private final List items = new ArrayList();

    private TabFolderBase(Composite parent, int style)
    {
        super(parent, style);
    }

    public TabFolderBase(Composite parent, boolean darkTheme)
    {
        // Uses style 0; the renderer is installed once the folder exists, and subclasses choose it
        // by overriding createRenderer.
        this(parent, 0);
        setRenderer(createRenderer(darkTheme));
    }

    protected CTabFolderRenderer createRenderer(final boolean darkTheme)
    {
        return new DefaultTabRenderer(this, darkTheme);
    }

    public CTabItem addItem(final String title, final String toolTip, final Composite tab,
                            final boolean canClose, final Object data, final int index)
    {
        items.add(tab);

        CTabItem item = WidgetUtils.createTabItem(this, SWT.NONE, index);

        item.addDisposeListener(
                e ->
                {
                    items.remove(tab);
                });

        item.setText(title);

        // Tooltip, close button and data are applied only when given; otherwise the CTabItem
        // defaults stay.
        if (toolTip != null)
            item.setToolTipText(toolTip);

        if (canClose)
            item.setShowClose(canClose);

        if (data != null)
            item.setData(data);

        item.setControl(tab);

        // Selects the first tab when this is the only tracked control, including after all earlier
        // tabs have been disposed.
        if (items.size() == 1)
        {
            setSelection(0);
        }

        return item;
    }

    public CTabItem addItemAtEnd(final String title, final Composite tab)
    {
        return addItem(title, null, tab, false, null, getItemCount());
    }

    public CTabItem addItem(final String title, final Composite tab, final boolean canClose)
    {
        return addItem(title, null, tab, canClose, null, getItemCount());
    }

    public CTabItem addItem(final String title, final String toolTip, final Composite tab)
    {
        return addItem(title, toolTip, tab, false, null, getItemCount());
    }

    public CTabItem addItem(final String title, final Composite tab, final Object data)
    {
        return addItem(title, null, tab, false, data, getItemCount());
    }

    public CTabItem addItem(final String title, final Composite tab, final int index)
    {
        return addItem(title, null, tab, false, null, index);
    }

    public CTabItem addItem(final String title, final Composite tab, final boolean canClose, final int index)
    {
        return addItem(title, null, tab, canClose, null, index);
    }

    public CTabItem addItem(final String title, final String toolTip, final Composite tab, final int index)
    {
        return addItem(title, toolTip, tab, false, null, index);
    }

    public CTabItem addItem(final String title, final Composite tab, final Object data, final int index)
    {
        return addItem(title, null, tab, false, data, index);
    }

    public void selectControl(Control c)
    {
        // Uses the control's position in the list as the tab index, which matches the tabs only
        // when they were appended in order.
        setSelection(items.indexOf(c));
    }

    protected List itemControls()
    {
        // Returns the live list itself, so changes made through it affect tracking.
        return items;
    }
}
