package t3.eldanex.mongodb.querybuilder;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTarget;
import t3.utils.widgets.WidgetUtils;

/**
 * Drop listener for the projection container as a whole, as opposed to its items: it marks the
 * insertion point while a field is dragged over the container.
 */
class DocsViewPanel extends ConsumerDropTarget {
   final ProjectionContainer2 container;

   DocsViewPanel(ProjectionContainer2 container, Consumer<ProjectionFieldEditor> onDrop) {
      super(onDrop);
      this.container = container;
   }

   public void dragEnter(DropTargetEvent event) {
      if (this.container.items.isEmpty()) {
         this.container.redraw();
      } else if (((ContainerItem) this.container.items.get(0)).toDisplay(0, 0).y > event.y) {
         this.container.dropTarget = (ContainerItem) this.container.items.get(0);
         this.container.dragSource = this.container.dropTarget;
         this.container.pushState(this.container);
         this.container.redraw();
      } else if (!WidgetUtils.isNullOrDisposed(this.container.dragSource)) {
         this.container.dropTarget = this.container.dragSource;
         this.container.pushState(this.container);
         this.container.redraw();
      }
   }

   public void dragLeave(DropTargetEvent event) {
      if (this.container.popState(this.container)) {
         this.container.dragSource = this.container.dropTarget;
         this.container.dropTarget = null;
         this.container.redraw();
      }
   }

   /**
    * Only a dragged projection field goes to the consumer; fields dragged from the documents are
    * added as new projection fields.
    */
   @Override
   public void drop(DropTargetEvent event) {
      Object data = dropData(event);
      if (data instanceof ProjectionFieldEditor) {
         this.dropConsumer.accept(data);
      } else if (data != null) {
         ProjectionFieldEditor.dropData(this.container, (ContainerItem) this.container.items.get(this.container.items.size() - 1), data);
      }
   }
}
