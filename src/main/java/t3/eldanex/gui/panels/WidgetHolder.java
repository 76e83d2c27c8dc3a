package t3.eldanex.gui.panels;

import org.eclipse.swt.widgets.Widget;

import t3.eldanex.gui.listeners.TreeListener;

/**
 * A tree listener that owns a widget, which the connection tree disposes when what it shows is
 * removed.
 */
public interface WidgetHolder extends TreeListener {

    Widget getWidget();
}
