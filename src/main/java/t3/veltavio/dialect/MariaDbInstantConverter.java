package t3.veltavio.dialect;

/**
 * Instant converter for MariaDB and MySQL sessions, which run in UTC (serverTimezone=UTC), so
 * their values are read as UTC wall-clock time.
 */
class MariaDbInstantConverter extends TimestampConverter {
}
