package t3.db.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;

import org.pmw.tinylog.Logger;

/**
 * Returns the wrapped connection to its pool on close; forwards all other calls.
 */
class PooledConnectionHandler implements InvocationHandler {
    final Connection connection;
    final ConnectionPool pool;

    PooledConnectionHandler(ConnectionPool pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    /**
     * Only close is intercepted, matched by name; every other method goes to the real connection.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        try {
            if ("close".equals(method.getName())) {
                pool.returnConnection(connection);
                // The boxed 0 is discarded for close(), because Connection.close returns void.
                return 0;
            } else {
                return method.invoke(connection, args);
            }
        } catch (UndeclaredThrowableException e) {
            Logger.error(e);
            throw new RuntimeException(e.getUndeclaredThrowable().getMessage());
        } catch (InvocationTargetException e) {
            Logger.error(e);
            // The original exception is kept as the cause; the original SQLException type reaches
            // the caller wrapped in a RuntimeException.
            throw new RuntimeException(e.getTargetException().getMessage(), e.getTargetException());
        }
    }
}
