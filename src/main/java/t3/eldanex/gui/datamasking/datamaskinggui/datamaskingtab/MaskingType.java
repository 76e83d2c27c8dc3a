package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The kinds of masking that a rule can apply to a field, each with the name shown in the masking
 * type combo and the field tree.
 */
public enum MaskingType {
    NULLIFY("Set to null"),
    REDACT("Redact"),
    HASH("Hash"),
    SHUFFLE("Shuffle"),
    RANDOM("Random value");

    private final String description;

    MaskingType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
