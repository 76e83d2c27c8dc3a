package app.compare.ui;

/**
 * A compare view that can be redrawn from its current data.
 */
public interface ViewController {

	void refresh();
}
