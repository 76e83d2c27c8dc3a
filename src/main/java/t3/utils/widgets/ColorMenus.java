package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menus for choosing a colour (of a connection, for instance): a palette, a custom colour and the default, which the
 * consumer receives as null.
 */
public final class ColorMenus
{
    private static final String[] NAMES = {"Red", "Orange", "Yellow", "Green", "Teal", "Blue", "Purple", "Gray"};
    private static final RGB[] PALETTE = {new RGB(229, 57, 53), new RGB(251, 140, 0), new RGB(253, 216, 53),
        new RGB(67, 160, 71), new RGB(0, 137, 123), new RGB(30, 136, 229), new RGB(142, 36, 170),
        new RGB(117, 117, 117)};
    private static final int ICON_SIZE = 16;

    private static Image colorIcon;

    private ColorMenus()
    {
    }

    /** Adds a "Color" cascade item holding the colour choices to the menu and returns it. */
    public static MenuItem addColorMenu(Menu menu, Consumer<Color> consumer, Supplier<Color> current)
    {
        return addColorMenu(menu, consumer, current, "No Color");
    }

    /** As above, with defaultLabel naming the choice that removes the colour. */
    public static MenuItem addColorMenu(Menu menu, Consumer<Color> consumer, Supplier<Color> current,
            String defaultLabel)
    {
        MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText("Color");
        item.setImage(getColorIcon());
        Menu subMenu = new Menu(item);
        item.setMenu(subMenu);
        fillColorMenu(subMenu, consumer, current, defaultLabel);
        return item;
    }

    public static void fillColorMenu(Menu menu, Consumer<Color> consumer, Supplier<Color> current, String defaultLabel)
    {
        Display display = menu.getDisplay();
        for (int i = 0; i < PALETTE.length; i++)
        {
            Color color = new Color(display, PALETTE[i]);
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(NAMES[i]);
            Image swatch = createSwatch(color);
            item.setImage(swatch);
            item.addDisposeListener(e -> swatch.dispose());
            item.addListener(SWT.Selection, e -> consumer.accept(color));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem custom = new MenuItem(menu, SWT.PUSH);
        custom.setText("Custom...");
        custom.addListener(SWT.Selection, e -> {
            ColorDialog dialog = new ColorDialog(menu.getShell());
            Color start = current.get();
            if (start != null)
            {
                dialog.setRGB(start.getRGB());
            }
            RGB rgb = dialog.open();
            if (rgb != null)
            {
                consumer.accept(new Color(display, rgb));
            }
        });
        MenuItem none = new MenuItem(menu, SWT.PUSH);
        none.setText(defaultLabel);
        none.addListener(SWT.Selection, e -> consumer.accept(null));
    }

    /** A small image of the palette's first colours, for buttons that open a colour menu. */
    public static Image getColorIcon()
    {
        if (colorIcon == null || colorIcon.isDisposed())
        {
            Display display = Display.getDefault();
            colorIcon = new Image(display, ICON_SIZE, ICON_SIZE);
            GC gc = new GC(colorIcon);
            int half = ICON_SIZE / 2;
            for (int i = 0; i < 4; i++)
            {
                gc.setBackground(new Color(display, PALETTE[i * 2]));
                gc.fillRectangle((i % 2) * half, (i / 2) * half, half, half);
            }
            gc.dispose();
        }
        return colorIcon;
    }

    private static Image createSwatch(Color color)
    {
        Image image = new Image(color.getDevice(), ICON_SIZE, ICON_SIZE);
        GC gc = new GC(image);
        gc.setBackground(color);
        gc.fillRectangle(0, 0, ICON_SIZE, ICON_SIZE);
        gc.setForeground(color.getDevice().getSystemColor(SWT.COLOR_GRAY));
        gc.drawRectangle(0, 0, ICON_SIZE - 1, ICON_SIZE - 1);
        gc.dispose();
        return image;
    }
}
