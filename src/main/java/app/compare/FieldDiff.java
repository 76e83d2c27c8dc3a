package app.compare;

import java.util.List;

/**
 * A field that differs between compared documents, with the values it holds on the source side
 * and on the target side.
 */
public class FieldDiff {

    private final String path;
    private final List<Object> sourceSide;
    private final List<Object> targetSide;

    public FieldDiff(String path, List<Object> sourceSide, List<Object> targetSide) {
        this.path = path;
        this.sourceSide = sourceSide;
        this.targetSide = targetSide;
    }

    public String getPath() {
        return path;
    }

    public List<Object> getTargetSide() {
        return targetSide;
    }

    public List<Object> getSourceSide() {
        return sourceSide;
    }
}
