package t3.utils.connman.replica;

import t3.utils.connman.errors.ConnectOptions;

/**
 * One member of a replica set as the set reports it: its "host:port" name and whether it is the primary.
 * It is the member's address too, so that a shell can be started on the member alone.
 */
public class ReplicaMember extends ConnectOptions {
    private final String name;
    private final boolean primary;

    public ReplicaMember(String name, boolean primary) {
        super(ConnectOptions.parse(name));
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
