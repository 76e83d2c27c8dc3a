package app.utils.gui;

/**
 * A bullet list entry made of plain text.
 */
public class TextListItem extends ListItem {

    public TextListItem(String text) {
        super(text);
    }
}
