package t3.utils.sqlquery;

import org.bson.Document;

/**
 * A JSON object given as a constant; a WHERE clause may consist of one alone, used as the filter
 * as it is.
 */
public class HistoryMode extends Constant {

    public HistoryMode(Document value) {
        super(value);
    }
}
