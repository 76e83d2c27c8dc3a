/*
 * Mutable pair of a key and a styled value for a property table, with a constructor that wraps
 * plain text in an unstyled StyledString.
 */
package app.diff.rows;

import org.eclipse.jface.viewers.StyledString;

public class KeyValueRow {

    private String key;
    private StyledString value;

    public KeyValueRow(String key, StyledString value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Delegates to the main constructor, so value is always a StyledString.
     */
    public KeyValueRow(String property, String toString) {
        this(property, new StyledString(toString));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public StyledString getValue() {
        return value;
    }

    public void setValue(StyledString value) {
        this.value = value;
    }

    /**
     * Renders as KeyValueRow{key='k', value='...'}, using the value's own toString.
     */
    @Override
    public String toString() {
        return "KeyValueRow{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
