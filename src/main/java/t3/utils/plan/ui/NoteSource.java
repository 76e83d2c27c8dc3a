package t3.utils.plan.ui;

/**
 * A note with a title, which the diagram offers through "What's this?" in the node's context menu.
 */
public interface NoteSource extends Note {

    String getTitle();
}
