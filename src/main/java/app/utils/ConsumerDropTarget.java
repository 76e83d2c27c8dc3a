package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop listener for query builder drags: the dropped text is a key under which
 * {@link DragDataRegistry} holds the dragged objects, which go to the consumer.
 */
public class ConsumerDropTarget extends DropHandler {

    public ConsumerDropTarget(Consumer dropConsumer) {
        super(dropConsumer);
    }

    @Override
    protected Object dropData(DropTargetEvent event) {
        if (event.data instanceof String key)
            return DragDataRegistry.take(key);
        return null;
    }
}
