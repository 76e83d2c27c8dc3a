package t3.veltavio.dialect;

import t3.veltavio.connection.SqlConnectionItem;

/**
 * Opens sessions with given connection settings; each SQL dialect is one.
 */
public interface ConnectionFactory {

    SqlSession connect(SqlConnectionItem connectionSettings) throws Exception;
}
