package t3.utils.sqlquery;

/**
 * A criteria key that names an aggregate, as in HAVING; it refers to the field that holds the
 * aggregate's result after grouping.
 */
class ConnectionNode extends FieldReference {
    private final ArchiveSourcePage aggregate;

    ConnectionNode(ArchiveSourcePage aggregate) {
        this.aggregate = aggregate;
    }

    public ArchiveSourcePage getAggregate() {
        return aggregate;
    }

    /**
     * The output field is named after the aggregate, e.g. STDEV(price); dots would make it a
     * nested path, so they become underscores.
     */
    public String getOutputPath() {
        return aggregate.toString().replace('.', '_');
    }

    @Override
    void apply(BaseNode v, Expression s) {
        v.visitAggregateKey(this, s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectionNode && aggregate.equals(((ConnectionNode)o).aggregate);
    }

    @Override
    public int hashCode() {
        return aggregate.hashCode();
    }

    @Override
    public String toString() {
        return aggregate.toString();
    }
}
