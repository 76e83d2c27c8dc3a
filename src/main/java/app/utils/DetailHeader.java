package app.utils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import t3.utils.widgets.tabs.ComboField;

/**
 * What a tab shows: the kind of object and the keys of the database and collection it belongs to.
 * Tabs record it when they save their state.
 */
public class DetailHeader {

    private static final Map<ComboField, DetailHeader> headers = new WeakHashMap<>();

    public final MongoObjectType type;
    public final List<String> keys;

    private DetailHeader(MongoObjectType type, List<String> keys) {
        this.type = type;
        this.keys = keys;
    }

    public static synchronized void show(ComboField tab, MongoObjectType type, String... keys) {
        headers.put(tab, new DetailHeader(type, List.of(keys)));
    }
}
