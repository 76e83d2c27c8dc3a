package t3.common.license.version;

/**
 * The version of the product that a licence and the online update check refer to.
 */
public class ProductVersion {

    private final String version;

    public ProductVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
