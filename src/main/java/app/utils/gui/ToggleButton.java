package app.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The menu item of the application's menus: it can reserve blank image space so that labels line
 * up with those of items that have icons, show its shortcut in the label, and mark itself as the
 * menu's default or as opening a dialog.
 */
public class ToggleButton extends MenuItem {
    private static final int IMAGE_SIZE = 16;
    private static Image blankImage;

    public ToggleButton(Menu parent, int style) {
        super(parent, style);
    }

    public ToggleButton(Menu parent, int style, int index) {
        super(parent, style, index);
    }

    /** Adds a push item with the given label that runs the listener when selected. */
    public static ToggleButton addMenuItem(String text, Menu menu, Listener listener) {
        ToggleButton item = new ToggleButton(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, listener);
        return item;
    }

    /** Shows a transparent image, so that the label lines up with those of items with icons. */
    public void useBlankImage() {
        setImage(getBlankImage(getDisplay()));
    }

    public void clearImage() {
        setImage(null);
    }

    /** Makes this item the menu's default item, which the platform shows emphasised. */
    public void highlight() {
        getParent().setDefaultItem(this);
    }

    /** Ends the label with an ellipsis, the sign of an item that opens a dialog. */
    public void markOpensDialog() {
        String text = getText();
        if (!text.endsWith("...")) {
            setText(text + "...");
        }
    }

    /** Sets the accelerator and, when asked, shows it after a tab in the label. */
    public void setShortcut(int accelerator, boolean showInLabel) {
        setAccelerator(accelerator);
        if (showInLabel) {
            String text = getText();
            int tab = text.indexOf('\t');
            setText((tab >= 0 ? text.substring(0, tab) : text) + '\t' + LegacyActionTools.convertAccelerator(accelerator));
        }
    }

    private static synchronized Image getBlankImage(Display display) {
        if (blankImage == null || blankImage.isDisposed()) {
            ImageData data = new ImageData(IMAGE_SIZE, IMAGE_SIZE, 1,
                    new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
            data.transparentPixel = 0;
            blankImage = new Image(display, data);
        }
        return blankImage;
    }

    @Override
    protected void checkSubclass() {
        // Subclassing is intended; the item only adds helpers to the SWT menu item.
    }
}
