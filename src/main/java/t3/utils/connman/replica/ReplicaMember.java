package t3.utils.connman.replica;

/**
 * One member of a replica set as the set reports it: its "host:port" name and whether it is the primary.
 */
public class ReplicaMember {
    private final String name;
    private final boolean primary;

    public ReplicaMember(String name, boolean primary) {
        this.name = name;
        this.primary = primary;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public String toString() {
        return name + (primary ? " (primary)" : "");
    }
}
