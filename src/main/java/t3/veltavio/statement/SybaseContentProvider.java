package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Statement builder for Sybase ASE, which quotes names in square brackets.
 */
public class SybaseContentProvider extends NodeContentProvider {

    public SybaseContentProvider(SqlFormat format) {
        super(format);
    }

    @Override
    public String quote(String identifier) {
        return quoteWith(identifier, "[", "]");
    }
}
