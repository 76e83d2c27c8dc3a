package app.utils.connman;

import java.util.UUID;

import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Aliases that a connection gives its databases and the collections, views and buckets in them,
 * read from the alias store under the connection's id. A name with no alias resolves to null.
 */
public final class VariableResolver {

    private static final String KEY_SEPARATOR = ":$:";

    private final UUID connectionId;

    private VariableResolver(UUID connectionId) {
        this.connectionId = connectionId;
    }

    /** The resolver of the connection with this id. */
    public static VariableResolver of(UUID connectionId) {
        return new VariableResolver(connectionId);
    }

    private static PropertyStore store() {
        return AppContext.getInstance().getStore("connection-aliases");
    }

    public String lookup(String... segments) {
        for (String segment : segments) {
            if (segment == null) {
                return null;
            }
        }
        return store().get(connectionId + KEY_SEPARATOR + String.join(KEY_SEPARATOR, segments));
    }

    /** The alias of the database; surrounding blanks of the name are ignored. */
    public String resolve(String database) {
        return database == null ? null : lookup(database.trim());
    }

    /** The alias of the named item of the group ($Collections, $Views, $Buckets) of the database. */
    public String resolveInGroup(String database, String group, String name) {
        return database == null || name == null ? null : lookup(database.trim(), group, name.trim());
    }
}
