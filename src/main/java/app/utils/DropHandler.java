package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop listener that hands the dropped data to a consumer.
 */
public class DropHandler extends DropTargetAdapter {

    protected final Consumer dropConsumer;

    public DropHandler(Consumer dropConsumer) {
        this.dropConsumer = dropConsumer;
    }

    @Override
    public void drop(DropTargetEvent event) {
        Object data = dropData(event);
        if (data != null)
            dropConsumer.accept(data);
    }

    protected Object dropData(DropTargetEvent event) {
        return event.data;
    }
}
