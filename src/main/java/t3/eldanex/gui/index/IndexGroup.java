package t3.eldanex.gui.index;

/**
 * A child row of an index in the index manager's tree: one key field of the index with its
 * direction or type, such as "name: 1".
 */
public class IndexGroup {

    private final IndexConfiguration index;
    private final String name;

    public IndexGroup(IndexConfiguration index, String name) {
        this.index = index;
        this.name = name;
    }

    /** The index this row belongs to. */
    public IndexConfiguration getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
