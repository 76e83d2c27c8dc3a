package t3.utils.mongo.operators;

/**
 * A plain identifier component of a shell expression, such as db or orders in db.orders.
 */
public class DetailHeader extends NodeContentProvider {

    public DetailHeader(String name, int start, NodeContentProvider parent) {
        super(name, start, parent, null);
    }

    /**
     * A stand-alone identifier made of the text typed at start.
     */
    public static DetailHeader ofPrefix(String prefix, int start) {
        return new DetailHeader(prefix, start, null);
    }
}
