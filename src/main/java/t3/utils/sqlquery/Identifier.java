package t3.utils.sqlquery;

/**
 * A reference to a document field by its dotted path.
 */
public class Identifier extends Expression {

    public Identifier(String path) {
        super(path);
    }

    public String getPath() {
        return (String)getValue();
    }

    /**
     * Whether the other field lies inside this one, e.g. address covers address.city.
     */
    public boolean covers(Identifier other) {
        return other.getPath().startsWith(getPath() + ".");
    }

    @Override
    public void accept(BaseNode node) {
        node.visitIdentifier(this);
    }
}
