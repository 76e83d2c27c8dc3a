package t3.eldanex.gui.aihelp;

/**
 * Names where a registration came from; toString returns the display label given to each constant.
 */
public enum RegistrationOrigin {
    INTELLISHELL("IntelliShell"),
    AGGREGATION("Aggregation"),
    COLLECTION("Collection");

    private String registeredFrom;

    private RegistrationOrigin(String registeredFrom) {
        this.registeredFrom = registeredFrom;
    }

    @Override
    public String toString() {
        return this.registeredFrom;
    }
}
