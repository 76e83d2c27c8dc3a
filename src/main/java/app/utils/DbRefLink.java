package app.utils;

/**
 * Up to three linked values, read under the names each use gives them: a (connection, database,
 * collection) target, a DBRef's (id, databaseName, collectionName), or a plain (first, second, third).
 * A scope choice of a dialog uses title, description and scope instead.
 */
public class DbRefLink {

    public Object first;
    public Object second;
    public Object third;

    public Object connection;
    public Object database;
    public Object collection;

    public Object id;
    public String databaseName;
    public String collectionName;

    public String title;
    public String description;
    public Object scope;

    public DbRefLink() {
    }

    public DbRefLink(Object first, Object second, Object third) {
        this.first = this.connection = this.id = first;
        this.second = this.database = second;
        this.third = this.collection = third;
        this.databaseName = second instanceof String s ? s : null;
        this.collectionName = third instanceof String s ? s : null;
    }
}
