package t3.utils.plan.ui.views;

/**
 * The content view that a stage view factory builds for one kind of stage.
 */
public interface ContentView {
}
