/*
 * Holds a key with an optional value, compared and hashed on both fields, and registered with
 * XStream under the alias Option through OptionValueConverter.
 */
package app.utils;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.util.Objects;

public final class OptionValue {
    String key;
    String value;
    public OptionValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
    public OptionValue(String key) {
        this(key, null);
    }
    public OptionValue(OptionValue that) {
        this.key = that.key;
        this.value = that.value;
    }
    /**
     * Leaves key and value null.
     */
    public OptionValue() {}
    public boolean hasValue() {
        return value != null;
    }
    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
    @Override
    public String toString() {
        // A null or empty value prints the bare key, so OptionValue("a", "") prints "a" like
        // OptionValue("a"), yet it still reports hasValue and is not equal to it.
        return key + (Strings.isNullOrEmpty(value) ? "" : "="+value);
    }
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof OptionValue)) {
            return false;
        }
        OptionValue that = (OptionValue) other;
        return Objects.equals(this.key, that.key) && Objects.equals(this.value, that.value);
    }
    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
    public static void registerConverters(XStream xs) {
        xs.registerConverter(new OptionValueConverter());
        xs.aliasType("Option", OptionValue.class);
    }
}
