package app.utils.gui;

/**
 * One entry of a bulleted list built by {@link BulletListBuilder}.
 */
public class ListItem {
    private final String text;

    public ListItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
