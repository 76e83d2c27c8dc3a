/*
 * Implements the JDBC Driver interface by forwarding every call unchanged to a wrapped driver.
 * Connections, URL checks, property info, versions and the logger all come from the delegate. The
 * only added behavior is isDriverClass, which tells whether the wrapped driver's runtime class has
 * a given fully qualified name.
 */
package t3.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class DelegatingDriver implements Driver {
    private final Driver delegate;

    public DelegatingDriver(Driver delegate) {
        this.delegate = delegate;
    }

    public boolean isDriverClass(String className) {
        // This is an exact, case-sensitive match on the class name, so a subclass of the named
        // driver does not count.
        return delegate.getClass().getName().equals(className);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return delegate.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return delegate.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return delegate.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return delegate.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return delegate.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return delegate.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return delegate.getParentLogger();
    }
}
