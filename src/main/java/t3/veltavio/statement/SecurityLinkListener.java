package t3.veltavio.statement;

import t3.veltavio.SqlFormat;

/**
 * Statement builder for MySQL and MariaDB, which quote names with backticks.
 */
public class SecurityLinkListener extends NodeContentProvider {

    public SecurityLinkListener(SqlFormat format) {
        super(format);
    }

    @Override
    public String quote(String identifier) {
        return quoteWith(identifier, "`", "`");
    }
}
