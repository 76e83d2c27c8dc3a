package t3.utils.plan.ui;

/**
 * A note attached to a node of the plan diagram, telling what the node stands for.
 */
public interface Note {

    String getText();
}
