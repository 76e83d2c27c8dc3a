package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Tab renderer of the application's tab folders; in the dark theme it paints the tab area background dark.
 */
public class DefaultTabRenderer extends CTabFolderRenderer
{
    private final TabFolderBase folder;
    private final boolean darkTheme;

    public DefaultTabRenderer(TabFolderBase folder, boolean darkTheme)
    {
        super(folder);
        this.folder = folder;
        this.darkTheme = darkTheme;
    }

    @Override
    protected void draw(int part, int state, Rectangle bounds, GC gc)
    {
        if (darkTheme && part == PART_BACKGROUND)
        {
            Color dark = folder.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
            gc.setBackground(dark);
            gc.fillRectangle(bounds);
            return;
        }
        super.draw(part, state, bounds, gc);
    }
}
