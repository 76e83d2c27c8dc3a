package t3.utils.plan.ui;

/**
 * A node of the plan diagram to which a renderer attaches to draw it.
 */
public interface PlanNode {

    void attach(ExplainRenderer renderer);
}
