package t3.tools;

/**
 * Command-line flags of the MongoDB tools that the tabs set themselves.
 */
public enum ToolFlag {
    WRITE_CONCERN("--writeConcern");

    private final String flag;

    ToolFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
