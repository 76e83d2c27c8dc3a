package t3.utils.plan;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.pmw.tinylog.Logger;

/**
 * A resource that a query reads or writes (a collection, an index) over a span of its run, with
 * a text explaining that kind of target.
 */
public abstract class IOTarget {
    private final String name;
    private final long start;
    private final long end;

    protected IOTarget(String name, long start, long end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return end - start;
    }

    public abstract String getType();

    /** Class path of the markdown text that explains this kind of target. */
    protected abstract String getExplainPath();

    /** The explanation text, or an empty string when the resource is missing. */
    public String getExplanation() {
        try (InputStream in = IOTarget.class.getClassLoader().getResourceAsStream(getExplainPath())) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warn(e, "Cannot read " + getExplainPath());
            return "";
        }
    }
}
