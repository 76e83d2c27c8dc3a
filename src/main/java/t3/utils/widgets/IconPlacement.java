/*
 * Immutable pairing of an image with the x and y at which SashTabFolder both draws it and tests
 * clicks against it.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

class IconPlacement
{
    private final Image icon;
    private final int x;
    private final int y;

    public IconPlacement(Image icon, int x, int y)
    {
        this.icon = icon;
        this.x = x;
        this.y = y;
    }

    public Image getIcon()
    {
        return icon;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
}
