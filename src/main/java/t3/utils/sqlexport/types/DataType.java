package t3.utils.sqlexport.types;

/**
 * The broad kinds of data a column holds, by which data masking groups its masking types.
 */
public enum DataType {
    TEXT,
    NUMBER,
    DATE,
    BOOLEAN,
    BINARY
}
