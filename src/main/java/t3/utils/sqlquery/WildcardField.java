/*
 * The * select field, which visitors handle through visitWildcard.
 */
package t3.utils.sqlquery;

public class WildcardField extends NamedField {
    public WildcardField() {
        super("*");
    }

    @Override
    public String toString() {
        return "*";
    }

    @Override
    public void accept(BaseNode v) {
        v.visitWildcard(this);
    }
}
