package t3.utils.plan.ui.render;

/**
 * Marks the diagram nodes that are highlighted under the mouse and offer a context menu.
 */
public interface Hoverable {
}
