package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One field of a compare setting: the field's name (a dotted path) and how it meets the fields of
 * a document.
 */
public class FieldMatch {

    public String fieldName;
    public MatchType matchType;

    public FieldMatch(String fieldName, MatchType matchType) {
        this.fieldName = fieldName;
        this.matchType = matchType;
    }

    /** Whether a field at this dotted path is the one this entry names. */
    public boolean matchesPath(String path) {
        if (path == null || fieldName == null) {
            return false;
        }
        if (path.equals(fieldName)) {
            return true;
        }
        return matchType == MatchType.ANY_OCCURRENCE && path.endsWith("." + fieldName);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fieldName", fieldName);
        map.put("matchType", matchType.name());
        return map;
    }

    public static FieldMatch fromMap(Map map) {
        Object type = map.get("matchType");
        return new FieldMatch((String) map.get("fieldName"),
                type == null ? MatchType.ABSOLUTE_PATH : MatchType.fromString(type.toString()));
    }

    public static void registerConverters(XStream xstream) {
        xstream.alias("FieldMatch", FieldMatch.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldMatch)) {
            return false;
        }
        FieldMatch that = (FieldMatch) o;
        return Objects.equals(fieldName, that.fieldName) && matchType == that.matchType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, matchType);
    }

    @Override
    public String toString() {
        return fieldName;
    }
}
