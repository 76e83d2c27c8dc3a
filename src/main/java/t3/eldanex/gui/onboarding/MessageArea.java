package t3.eldanex.gui.onboarding;

/**
 * Shows messages in a script editor, at most one of each kind.
 */
public interface MessageArea {

    void showMessage(MessageId id, String message);

    void hideMessage(MessageId id);
}
