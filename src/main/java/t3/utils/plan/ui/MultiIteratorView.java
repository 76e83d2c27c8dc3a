/*
 * Stage view that a MultiIteratorNode is bound to through bind.
 */
package t3.utils.plan.ui;

public abstract class MultiIteratorView extends StageView {

    public abstract void bind(MultiIteratorNode stage);
}
