package t3.common.sharing.policy;

/**
 * The team sharing policy of the signed-in account: whether sharing is switched on for it.
 */
public class SharingPolicy {

    private final boolean active;

    public SharingPolicy(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
