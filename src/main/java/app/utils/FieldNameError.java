/*
 * Enumerates the outcomes of field name validation, each paired with the message to show the user.
 */
package app.utils;

/**
 * Reasons a field name may be rejected, each with its user-facing message.
 */
public enum FieldNameError {
    IS_EMPTY("Field names cannot be empty."),
    STARTS_WITH_DOLLAR_SIGN("Field names cannot start with a $ character."),
    CONTAINS_DOT("Field names cannot contain . characters."),
    CONTAINS_NULL_CHAR("Field names cannot contain null characters."),
    /**
     * IS_VALID marks an accepted name and has an empty message, so displaying it shows nothing.
     */
    IS_VALID("");

    private String message;

    private FieldNameError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


}
