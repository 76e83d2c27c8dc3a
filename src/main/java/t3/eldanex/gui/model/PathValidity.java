/*
 * Mutable validity flag for a target path, plus the path that was found invalid, if any.
 */
package t3.eldanex.gui.model;

import java.util.Optional;

public class PathValidity {
    public Optional<String> invalidPath;
    /**
     * volatile, so a flag change made on one thread is seen by readers on another.
     */
    private volatile boolean valid;

    public static PathValidity create() {
        return new PathValidity(true, Optional.empty());
    }

    public PathValidity(Boolean valid, Optional<String> invalidPath) {
        this.valid = valid;
        this.invalidPath = invalidPath;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setInvalidPath(String invalidPath) {
        this.invalidPath = Optional.ofNullable(invalidPath);
    }

    public String getInvalidPath() {
        // An absent path reads as an empty string, so callers never get null; setInvalidPath(null)
        // also ends up here.
        return this.invalidPath.orElse("");
    }
}
