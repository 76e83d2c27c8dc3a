package app.utils;

/**
 * An edition as the licence state reports it: one of the license types, or none when no licence is in force.
 */
public class Edition {

    private final LicenseType type;

    public Edition(LicenseType type) {
        this.type = type;
    }

    public LicenseType getType() {
        return type;
    }

    public boolean isNone() {
        return type == null;
    }

    public boolean isFree() {
        return type == LicenseType.FREE;
    }

    public boolean isUltimate() {
        return type == LicenseType.ENTERPRISE;
    }

    @Override
    public String toString() {
        return isNone() ? "None" : type.displayString();
    }
}
