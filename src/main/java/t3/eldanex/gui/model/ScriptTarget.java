/*
 * Wraps an export container as a script's output target and tracks whether its path is valid.
 * Validity starts true, and only the container takes part in equality, so two targets on equal
 * containers are equal even if one is marked invalid. toMap and fromMap carry the invalid state as
 * the presence of an invalidPath entry.
 */
package t3.eldanex.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

public class ScriptTarget {

    private final PathValidity validity = PathValidity.create();
    private ExportContainer container;

    public ScriptTarget(ExportContainer exportContainer) {
        this.container = exportContainer;
    }

    public ExportContainer getContainer() {
        return container;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;
        ScriptTarget linkItem = (ScriptTarget) that;
        return Objects.equals(container, linkItem.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(container);
    }

    public String getType() {
        return container.getType();
    }

    public String getDescription() {
        return container.toString();
    }

    public void setValid(boolean valid) {
        this.validity.setValid(valid);
    }

    public void setInvalidPath(String dir) {
        this.validity.setInvalidPath(dir);
    }

    public boolean isValid() {
        return validity.isValid();
    }

    public String getInvalidPath() {
        return validity.getInvalidPath();
    }

    public Map toMap() {
        Map result = new HashMap();
        result.put("container", container.toMap());
        // Only an invalid target writes invalidPath, even as an empty string, and that entry is
        // the marker fromMap looks for; a path stored on a valid target is dropped.
        if (!isValid())
            result.put("invalidPath", getInvalidPath());

        return result;
    }

    public static ScriptTarget fromMap(Map map) {
        ScriptTarget target = new ScriptTarget(ExportContainer.fromMap((Map) map.get("container")));
        // Any non-null invalidPath, including "", restores the target as invalid; without the
        // entry the target stays valid with no path.
        if (null != map.get("invalidPath")) {
            target.setInvalidPath((String) map.get("invalidPath"));
            target.setValid(false);
        }
        return target;
    }

}
