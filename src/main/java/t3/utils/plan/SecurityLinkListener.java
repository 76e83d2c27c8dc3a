package t3.utils.plan;

import java.util.ArrayList;
import java.util.List;

/**
 * Text content of a plan diagram node: a title and the lines shown under it.
 */
public class SecurityLinkListener {
    private final String title;
    private final List<String> lines = new ArrayList<>();

    public SecurityLinkListener(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addLine(String line) {
        lines.add(line);
    }

    public List<String> getLines() {
        return lines;
    }
}
