package t3.eldanex.gui.validation;

import java.util.Objects;

import org.bson.Document;

import t3.eldanex.gui.results.ResultTarget;

/**
 * The validation settings of a collection (validator, level and action) as read from or written to
 * the server; a failed read leaves its error in {@code error}.
 */
public class ValidationRules extends ResultTarget {
    /** The server's values when a collection has no validation of its own. */
    private static final String DEFAULT_LEVEL = "strict";
    private static final String DEFAULT_ACTION = "error";

    public Document validator = new Document();
    public String validationLevel = DEFAULT_LEVEL;
    public String validationAction = DEFAULT_ACTION;

    /** @return true when the collection has no validator and the server's default level and action. */
    public boolean isDefault() {
        return (validator == null || validator.isEmpty())
            && DEFAULT_LEVEL.equals(validationLevel)
            && DEFAULT_ACTION.equals(validationAction);
    }

    /** @return true when the other rules set the same validator, level and action. */
    public boolean isSameAs(ValidationRules other) {
        return other != null
            && Objects.equals(validator, other.validator)
            && Objects.equals(validationLevel, other.validationLevel)
            && Objects.equals(validationAction, other.validationAction);
    }
}
