package t3.utils.sqlquery;

/**
 * A field named in the select list of a query.
 */
public class NamedField extends Identifier {

    public NamedField(String name) {
        super(name);
    }
}
