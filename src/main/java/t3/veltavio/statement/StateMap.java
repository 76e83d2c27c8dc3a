package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Statement builder for PostgreSQL, which quotes names the ANSI way.
 */
public class StateMap extends NodeContentProvider {

    public StateMap(SqlFormat format) {
        super(format);
    }
}
