/*
 * Defines the index key types, each with the text shown for it and the value stored in a key
 * document: 1 and -1 as Integer, the rest as strings. A type may carry a server version from which
 * it is no longer offered. isAvailableInCurrentVersion applies that limit and is used by
 * fromValue, by the error text and by editors that build type lists. fromDescription maps a shown
 * label back to its type.
 */
package t3.eldanex.gui.index.options;

import java.util.Arrays;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.FieldType;

public enum IndexType {
    ASCENDING("1 (asc)", 1),
    DESCENDING("-1 (desc)", -1),
    HASHED("hashed", "hashed"),
    TEXT("text", "text"),
    SPHERE_2D("2dsphere", "2dsphere"),
    D2("2d", "2d"),
    // only offered for server versions before 4.9.0
    GEOHAYSTACK("geoHaystack", "geoHaystack", MongoServerVersion.of(4, 9, 0));

    private final String description;
    private final Object value;
    /**
     * Null means the type is available on every server version.
     */
    private final MongoServerVersion availableBeforeOfVersion;

    IndexType(String description, Object value, MongoServerVersion availableBeforeOfVersion) {
        this.description = description;
        this.value = value;
        this.availableBeforeOfVersion = availableBeforeOfVersion;
    }

    IndexType(String description, Object value) {
       this(description, value, null);
    }

    public String getDescription() {
        return description;
    }

    public Object getValue() {
        return value;
    }

    public static IndexType fromValue(Object value, MongoServerVersion serverVersion) {
        // numeric values must be whole numbers and are compared as Integer
        if (value instanceof Number) {
            Number number = (Number) value;
            // A number with a fractional part matches no type. Whole numbers of any Number type
            // are turned into Integer so that equals can match the stored values; for example,
            // Long 1 becomes 1 and Double -1.0 becomes -1.
            boolean isFloat = number.doubleValue() % 1 != 0;
            if (isFloat) {
                return null ;
            }
            value = number.intValue();
        }

        for (IndexType it : values()) {
            // A value that matches a type not available on this server version also yields null.
            if (it.getValue().equals(value) && it.isAvailableInCurrentVersion(serverVersion)) {
                return it;
            }
        }

        return null;
    }

    public static IndexType fromDescription(String description) {
        for (IndexType it : values()) {
            if (it.getDescription().equals(description)) {
                return it;
            }
        }

        return null;
    }

    public boolean isAvailableInCurrentVersion(MongoServerVersion serverVersion) {
        // A null version logs an error and makes every type unavailable, so fromValue returns null
        // for all input and filtered lists come out empty.
        if (serverVersion == null) {
            Logger.error("Unexpected error: mongo server version is null. No indexTypes are generated");
            return false;
        }
        return availableBeforeOfVersion == null || serverVersion.isBefore(availableBeforeOfVersion);
    }

    public static String invalidIndexTypeError(String fieldName, MongoServerVersion serverVersion) {
        StringBuilder stringBuilder = new StringBuilder(String.format("Field \"%s\" contains invalid index type.%n%n"
                + "Please choose a valid value from the following:%n%n", fieldName));
        Arrays.stream(IndexType.values())
                .filter(it -> it.isAvailableInCurrentVersion(serverVersion))
                .toList()
                .forEach(it ->
                        stringBuilder.append(it.getValue()).append(" for using ")
                                .append(it.getDescription()).append(System.lineSeparator()));

        return stringBuilder.toString();
    }

    public FieldType toFieldType() {
        // Only ascending and descending hold Integer values, so they map to NUMBER_INT and every
        // other type maps to STRING.
        return getValue() instanceof Integer ? FieldType.NUMBER_INT : FieldType.STRING;
    }
}
