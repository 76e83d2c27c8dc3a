package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A list of titles on the left and, beside it, the page of the selected title; pages are children of this view.
 */
public class ItemListView extends Composite
{
    private final org.eclipse.swt.widgets.List titles;
    private final List<Control> pages = new ArrayList<>();

    public ItemListView(Composite parent, boolean border)
    {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        titles = new org.eclipse.swt.widgets.List(this, SWT.SINGLE | SWT.V_SCROLL | (border ? SWT.BORDER : SWT.NONE));
        GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
        listData.widthHint = 150;
        titles.setLayoutData(listData);
        titles.addListener(SWT.Selection, e -> showPage(titles.getSelectionIndex()));
    }

    /** Adds a page, created with this view as its parent, under the given title after the others. */
    public void addItemAtEnd(String title, Control page)
    {
        titles.add(title);
        pages.add(page);
        page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        if (pages.size() == 1) {
            titles.select(0);
        }
        showPage(titles.getSelectionIndex());
    }

    private void showPage(int index)
    {
        for (int i = 0; i < pages.size(); i++) {
            Control page = pages.get(i);
            page.setVisible(i == index);
            ((GridData) page.getLayoutData()).exclude = i != index;
        }
        layout(true, true);
    }
}
