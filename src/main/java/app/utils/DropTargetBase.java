package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Drop listener of a control that hands dropped text, or the objects of a drag registered under
 * that text, to a consumer while the control is alive.
 */
public class DropTargetBase extends DropHandler {

    protected final Control control;

    public DropTargetBase(Control control, Consumer dropConsumer) {
        super(dropConsumer);
        this.control = control;
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (!control.isDisposed())
            super.drop(event);
    }

    /** Dropped text that is a key of {@link DragDataRegistry}, as a connection tree drag sends, gives the dragged objects. */
    @Override
    protected Object dropData(DropTargetEvent event) {
        Object dragged = event.data instanceof String key ? DragDataRegistry.take(key) : null;
        return dragged != null ? dragged : event.data;
    }
}
