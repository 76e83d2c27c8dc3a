package app.utils;

import java.util.List;

/**
 * Shell text written by a formatter, with the paths of the values in it and the depth and size that
 * the editor showing it needs.
 */
public class EditorSettings {

    public String text;
    public List paths;
    public int maxDepth;
    public long maxSize;
}
