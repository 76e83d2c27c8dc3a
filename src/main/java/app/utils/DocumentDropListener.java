package app.utils;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Takes document fields dragged from the query builder's field list onto a combo; the consumer gets
 * the dropped fields as a list.
 */
public class DocumentDropListener extends ConsumerDropTarget {

    private final Combo combo;

    public DocumentDropListener(Combo combo, Consumer<List> dropConsumer) {
        super(data -> dropConsumer.accept(data instanceof List list ? list : List.of(data)));
        this.combo = combo;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        if (combo.isDisposed() || !combo.isEnabled())
            event.detail = DND.DROP_NONE;
    }
}
