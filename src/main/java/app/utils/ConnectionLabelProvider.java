/*
 * Adapts the base label provider's untyped hooks to CollectionNames. Each override casts its
 * argument and delegates to a typed helper that reads or writes the name or formats the id.
 */
package app.utils;

import java.util.UUID;

import app.utils.connman.CollectionNames;

class ConnectionLabelProvider extends AbstractLabelProvider {

    protected String uuidString(app.utils.connman.CollectionNames coll) {
        UUID uuid = coll.getId();
        // A missing UUID shows the inherited noValueText placeholder instead of failing on
        // toString.
        return uuid == null ? noValueText : uuid.toString();
    }

    protected String nameOf(app.utils.connman.CollectionNames coll) {
        return coll.getName();
    }

    protected void setName(app.utils.connman.CollectionNames coll, String name) {
        coll.setName(name);
    }

    @Override
    protected void storeName(Object object, String text) {
        setName((CollectionNames) object, text);
    }

    @Override
    protected String readName(Object object) {
        return nameOf((CollectionNames) object);
    }

    @Override
    protected String readId(Object object) {
        return uuidString((CollectionNames) object);
    }
}
