package t3.utils.mongo.importexport.range;

/**
 * The range of an incremental export: documents whose field is greater than the last value
 * exported, given as extended JSON text.
 */
public class RangeSpec {

    private final String field;

    private final String minValue;

    public RangeSpec(String field, String minValue) {
        this.field = field;
        this.minValue = minValue;
    }

    public String getField() {
        return field;
    }

    public String getMinValue() {
        return minValue;
    }

    /** A range applies once a last value is known. */
    public boolean isActive() {
        return minValue != null && !minValue.isBlank();
    }
}
