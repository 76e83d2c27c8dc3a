package t3.tasks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;

/**
 * A button of a task form's toolbar, or a separator when made without arguments.
 */
public class ToolbarItem {

    private final String text;
    private final Image image;
    private final Consumer<SelectionEvent> action;

    public ToolbarItem(String text, Image image, Consumer<SelectionEvent> action) {
        this.text = text;
        this.image = image;
        this.action = action;
    }

    public ToolbarItem() {
        this(null, null, null);
    }

    public boolean isSeparator() {
        return action == null;
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }

    public Consumer<SelectionEvent> getAction() {
        return action;
    }
}
