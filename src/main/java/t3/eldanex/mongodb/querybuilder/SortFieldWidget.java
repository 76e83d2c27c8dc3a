package t3.eldanex.mongodb.querybuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.DragDataRegistry;
import app.utils.document.DocumentNode;
import t3.utils.components.ComponentWidget;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.Restorable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * One sort field of the sort container: a move handle, the field name, the direction, an include
 * checkbox and a delete button. It writes "field: 1" or "field: -1".
 */
public class SortFieldWidget extends DraggableItem implements Restorable, ComponentWidget {
   private static final String ASCENDING = "ascending";
   private static final String DESCENDING = "descending";

   final SortContainer2 sortContainer;
   private final Label moveIcon;
   private final Combo fieldCombo;
   private final Combo orderCombo;
   private final Button includeCheck;
   private final ToolBar toolBar;
   private CharFilteredCombo fieldCompletion;

   public static SortFieldWidget create(Composite parent, SortContainer2 container, boolean include) {
      SortFieldWidget widget = new SortFieldWidget(parent, container);
      widget.setIncluded(include);
      return widget;
   }

   private SortFieldWidget(Composite parent, SortContainer2 container) {
      super(parent, SWT.BORDER, container);
      this.sortContainer = container;
      this.setLayout(GridLayoutBuilder.create().numColumns(5).equalWidth(false).margins(5, 3).spacing(5, 0).build());
      this.moveIcon = new Label(this, SWT.NONE);
      this.moveIcon.setImage(IconFactory.getImage(IconName.Move));
      this.moveIcon.setToolTipText("Drag this icon to move this sort field");
      this.moveIcon.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      this.fieldCombo = (Combo) WidgetFactory.COMBO_FIELD.create(this);
      this.fieldCombo.setItems(container.getCallbacks().getFieldNames());
      this.fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.fieldCompletion = new CharFilteredCombo(this.fieldCombo, container.getCallbacks().getFieldNames());
      this.fieldCombo.addModifyListener(event -> this.sortContainer.getCallbacks().clearValue());
      this.fieldCombo.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
               SortFieldWidget.this.sortContainer.getCallbacks().beginEdit();
            }
         }
      });
      this.orderCombo = (Combo) WidgetFactory.SELECT_COMBO.create(this);
      this.orderCombo.setItems(ASCENDING, DESCENDING);
      this.orderCombo.select(0);
      this.orderCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      this.orderCombo.addModifyListener(event -> this.sortContainer.getCallbacks().clearValue());
      this.includeCheck = new Button(this, SWT.CHECK);
      this.includeCheck.setSelection(true);
      this.includeCheck.setToolTipText("Include this sort field");
      this.includeCheck.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
      this.includeCheck.addListener(SWT.Selection, event -> {
         this.updateEnabledState();
         this.sortContainer.updateRootState();
         this.sortContainer.getCallbacks().clearValue();
      });
      this.toolBar = (ToolBar) WidgetFactory.TOOLBAR.create(this);
      this.toolBar.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
      ToolItem deleteItem = new ToolItem(this.toolBar, SWT.PUSH);
      deleteItem.setImage(IconFactory.getImage(IconName.Delete));
      deleteItem.setToolTipText("Remove this sort field");
      deleteItem.addListener(SWT.Selection, event -> {
         this.unregisterState();
         this.dispose();
         this.sortContainer.removeItem(this);
      });
      this.addDragSource(this);
      this.addDragSource(this.moveIcon);
      this.addDropTarget();
      this.refreshItem();
   }

   /**
    * Restore path: rebuilds the widget in the parent and container given by the arguments, with
    * the field, direction and inclusion saved in the state.
    */
   public SortFieldWidget(t3.utils.state.DocumentNode state, ArgumentMap args) {
      this((Composite) args.get("parent"), (SortContainer2) args.get("container"));
      Object field = state.get("field");
      if (field instanceof String) {
         this.setField((String) field);
      }
      this.orderCombo.select(Boolean.FALSE.equals(state.get("ascending")) ? 1 : 0);
      this.setIncluded(!Boolean.FALSE.equals(state.get("include")));
   }

   private void addDragSource(Control control) {
      DragSource source = new DragSource(control, DND.DROP_MOVE);
      source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      source.addDragListener(new SortFieldDragSource(this, () -> this));
   }

   /**
    * A sort field dropped on this one is moved above it; fields dragged from the documents are
    * added as new sort fields.
    */
   private void addDropTarget() {
      DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new DropTargetAdapter() {
         @Override
         public void dragEnter(DropTargetEvent event) {
            sortContainer.setDropTarget(SortFieldWidget.this);
            sortContainer.pushState(SortFieldWidget.this);
            sortContainer.redraw();
         }

         @Override
         public void dragLeave(DropTargetEvent event) {
            if (sortContainer.popState(SortFieldWidget.this)) {
               sortContainer.setDropTarget(null);
               sortContainer.redraw();
            }
         }

         @Override
         public void drop(DropTargetEvent event) {
            if (!(event.data instanceof String)) {
               return;
            }
            Object data = DragDataRegistry.take((String) event.data);
            if (data instanceof SortFieldWidget) {
               sortContainer.setDropTarget(SortFieldWidget.this);
               sortContainer.dropItem((SortFieldWidget) data);
            } else if (data instanceof List) {
               for (Object node : (List) data) {
                  if (node instanceof DocumentNode) {
                     sortContainer.insertField(((DocumentNode) node).getPath(), true, false, false);
                  }
               }
               sortContainer.refreshLayout();
            }
         }
      });
   }

   public void setField(String field) {
      this.fieldCombo.setText(field);
   }

   public void focusField() {
      this.fieldCombo.setFocus();
   }

   @Override
   void refreshItem() {
      this.setBackground(this.getParent().getBackground());
      this.moveIcon.setBackground(this.getBackground());
      this.toolBar.setBackground(this.getBackground());
      String[] fieldNames = this.sortContainer.getCallbacks().getFieldNames();
      String text = this.fieldCombo.getText();
      this.fieldCombo.setItems(fieldNames);
      this.fieldCombo.setText(text);
      if (this.fieldCompletion != null) {
         this.fieldCompletion.release();
      }
      this.fieldCompletion = new CharFilteredCombo(this.fieldCombo, fieldNames);
   }

   @Override
   public boolean isEmpty() {
      return this.fieldCombo.getText().trim().isEmpty();
   }

   @Override
   public boolean isIncluded() {
      return this.includeCheck.getSelection();
   }

   @Override
   public void setIncluded(boolean include) {
      this.includeCheck.setSelection(include);
      this.updateEnabledState();
   }

   private void updateEnabledState() {
      this.fieldCombo.setEnabled(this.isIncluded());
      this.orderCombo.setEnabled(this.isIncluded());
   }

   public void setAscending(boolean ascending) {
      this.orderCombo.select(ascending ? 0 : 1);
   }

   private boolean isAscending() {
      return this.orderCombo.getSelectionIndex() != 1;
   }

   @Override
   public String toExpressionString() {
      return quote(this.fieldCombo.getText().trim()) + ": " + (this.isAscending() ? "1" : "-1");
   }

   private static String quote(String name) {
      return "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }

   /**
    * The saved values of this field, as kept in the container state's field list.
    */
   public Map serialize(SortContainer parent) {
      Map values = new LinkedHashMap();
      values.put("type", "SortField");
      values.put("version", 1);
      values.put("field", this.fieldCombo.getText());
      values.put("ascending", this.isAscending());
      values.put("include", this.isIncluded());
      return values;
   }
}
