package t3.veltavio.data;

/**
 * One value read from a cell of a SQL result set, as the driver returned it.
 */
public class CellValue {

    private final Object value;

    public CellValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
