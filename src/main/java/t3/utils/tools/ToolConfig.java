package t3.utils.tools;

import java.util.Objects;

/**
 * Which executable of a MongoDB tool is run: the tool's name, where it comes from and its path.
 */
public class ToolConfig {
    private final String toolName;
    private final ToolSource source;
    private final String path;

    public ToolConfig(String toolName, ToolSource source, String path) {
        this.toolName = toolName;
        this.source = source;
        this.path = path == null ? "" : path;
    }

    public String getToolName() {
        return toolName;
    }

    public ToolSource getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ToolConfig other = (ToolConfig) o;
        return Objects.equals(toolName, other.toolName) && source == other.source && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(toolName, source, path);
    }
}
