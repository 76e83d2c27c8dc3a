package t3.utils.mongoauth.model;

import java.util.Objects;

/**
 * A privilege action of MongoDB (such as "find"), with the description shown for it; actions are
 * equal when their names are.
 */
public class ActionName {

    private final String name;
    private String description;

    public ActionName(String name) {
        this(name, null);
    }

    public ActionName(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionName other && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
