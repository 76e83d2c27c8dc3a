package t3.utils.plan.ui;

/**
 * A panel that a stage view factory builds for one kind of stage.
 */
public interface StagePanel {
}
