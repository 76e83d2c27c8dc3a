package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Statement builder for Microsoft SQL Server, which quotes names in square brackets.
 */
public class AuthSettings extends NodeContentProvider {

    public AuthSettings(SqlFormat format) {
        super(format);
    }

    @Override
    public String quote(String identifier) {
        return quoteWith(identifier, "[", "]");
    }
}
