package t3.utils.widgets.tabs;

import java.util.function.Consumer;

/**
 * Restores the tab folders of a tab area when its window is set up again.
 */
public final class TabAreas
{
    private TabAreas()
    {
    }

    /** Gives each folder of the area to the listener again, making one folder if there is none. */
    public static void restore(TabArea area, Consumer<FocusableControl> folderListener)
    {
        if (area.getFolders().isEmpty()) {
            area.createFocusable();
            return;
        }
        for (FocusableControl folder : area.getFolders()) {
            folderListener.accept(folder);
        }
        area.applyLayout();
    }
}
