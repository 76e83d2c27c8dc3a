package t3.utils.docsview.editors;

/**
 * A value read from an editor field, or the message that tells why the text is not a valid value.
 */
public class ValueHolder
{
    private final Object value;
    private final String errorMessage;

    public ValueHolder(Object value, String errorMessage)
    {
        this.value = value;
        this.errorMessage = errorMessage;
    }

    /** The value, or null when the text is not valid. */
    public Object getValue()
    {
        return value;
    }

    /** Null when the text is valid. */
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
