package t3.utils.sqlquery;

/**
 * A criteria key that names a document field.
 */
class IdentifierKey extends FieldReference {
    private final Identifier identifier;

    IdentifierKey(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public String getFieldPath() {
        return identifier.getPath();
    }

    @Override
    void apply(BaseNode v, Expression s) {
        v.visitIdentifierKey(this, s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdentifierKey && identifier.equals(((IdentifierKey)o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return identifier.toString();
    }
}
