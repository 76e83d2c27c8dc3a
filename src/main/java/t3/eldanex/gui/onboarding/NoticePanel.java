package t3.eldanex.gui.onboarding;

import java.util.function.Consumer;

/**
 * Shows notices above an editor, at most one of each type; links in their text are passed to the
 * text listener.
 */
public interface NoticePanel {

    void add(NoticeType type, String text);

    /**
     * Adds a notice that also offers to report the problem.
     */
    void addReportable(NoticeType type, String text);

    void remove(NoticeType type);

    /**
     * Lays the notices out again after they or the parent's size changed.
     */
    void refresh();

    void setTextListener(Consumer listener);
}
