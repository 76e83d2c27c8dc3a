package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

/**
 * An ordered list of field settings of a data compare (the fields to match on, compare or ignore).
 */
public class FieldMatchList implements Iterable<FieldMatch> {

    private final List<FieldMatch> items = new ArrayList<>();

    public FieldMatchList() {
    }

    public FieldMatchList(FieldMatchList other) {
        if (other != null) {
            for (FieldMatch fm : other.items) {
                items.add(new FieldMatch(fm.fieldName, fm.matchType));
            }
        }
    }

    public void addMatch(FieldMatch match) {
        items.add(match);
    }

    public void clear() {
        items.clear();
    }

    public FieldMatch getMatch(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public List<FieldMatch> getItems() {
        return items;
    }

    @Override
    public Iterator<FieldMatch> iterator() {
        return items.iterator();
    }

    /** Whether any entry names the field at this dotted path. */
    public boolean matchesPath(String path) {
        for (FieldMatch fm : items) {
            if (fm.matchesPath(path)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any entry names this node or one of its ancestors. */
    public boolean matches(DocumentNode node) {
        for (DocumentNode n = node; n != null && !(n instanceof Collection2); n = n.getParent()) {
            if (matchesPath(n.getPath())) {
                return true;
            }
        }
        return false;
    }

    public List<Map> toMapList() {
        List<Map> list = new ArrayList<>();
        for (FieldMatch fm : items) {
            list.add(fm.toMap());
        }
        return list;
    }

    /** The list stored by toMapList, or null when none was stored. */
    public static FieldMatchList fromMapList(List<Map> maps) {
        if (maps == null) {
            return null;
        }
        FieldMatchList list = new FieldMatchList();
        for (Map map : maps) {
            list.addMatch(FieldMatch.fromMap(map));
        }
        return list;
    }

    public static void registerConverters(XStream xstream) {
        xstream.alias("FieldMatchList", FieldMatchList.class);
    }
}
