package t3.utils.plan.ui;

/**
 * A note of plain text under a title.
 */
public class TextNote implements NoteSource {
    private final String title;
    private final String text;

    public TextNote(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }
}
