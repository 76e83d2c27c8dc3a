package t3.eldanex.gui.fieldeditor;

/**
 * Something that reacts to a widget selection forwarded by a {@link SelectionForwarder}.
 */
@FunctionalInterface
interface SelectionHandler {

    void handleSelection();
}
