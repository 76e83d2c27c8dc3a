package t3.utils.model;

/**
 * One table joined into a relation.
 */
public class RelationPart {

    private final Relation.Table target;

    public RelationPart(Relation.Table target) {
        this.target = target;
    }

    public Relation.Table target() {
        return target;
    }
}
