package t3.utils.state;

/**
 * The content of a saved tab, which gives the state the tab is restored from.
 */
public interface DocumentContent {

    DocumentNode serialize();
}
