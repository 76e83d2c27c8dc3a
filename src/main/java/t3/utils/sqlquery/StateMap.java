package t3.utils.sqlquery;

import java.util.ArrayList;
import java.util.List;

/**
 * An array of expressions, such as the terms of $and and $or or the operands of an $expr
 * comparison.
 */
public class StateMap extends Expression {

    public StateMap() {
        super(new ArrayList<Expression>());
    }

    public void add(Expression item) {
        ((List<Expression>)getValue()).add(item);
    }

    @Override
    public void accept(BaseNode node) {
        node.visitArray(this);
    }
}
