package t3.veltavio.dialect;

/**
 * Instant converter for PostgreSQL sessions: values are read as UTC wall-clock time.
 */
class DefaultInstantConverter extends TimestampConverter {
}
