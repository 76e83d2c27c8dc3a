package t3.veltavio.dialect;

/**
 * A database or schema of a SQL server, as a session lists it.
 */
public class Database {

    final SqlSession session;
    private final String name;

    Database(SqlSession session, String name) {
        this.session = session;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
