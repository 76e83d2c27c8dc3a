package t3.eldanex.mongodb.querybuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.DragDataRegistry;
import app.utils.ObjectDragSource;
import app.utils.Platform;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.Restorable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * One projection field of the projection container: a move handle, the field name, its mode
 * (include, exclude, $slice or a custom document), the value the mode takes, an include checkbox
 * and a delete button.
 */
public class ProjectionFieldEditor extends ContainerItem implements Restorable {
   private final Label moveIcon;
   private final Combo fieldCombo;
   private final Combo modeCombo;
   private final Text valueText;
   private final Button includeCheck;
   private final ToolBar toolBar;
   private CharFilteredCombo fieldCompletion;

   public static ProjectionFieldEditor create(Composite parent, ProjectionContainer2 container) {
      return new ProjectionFieldEditor(parent, container);
   }

   private ProjectionFieldEditor(Composite parent, ProjectionContainer2 container) {
      super(parent, SWT.BORDER, container);
      this.setLayout(GridLayoutBuilder.create().numColumns(6).equalWidth(false).margins(5, 3).spacing(5, 0).build());
      this.moveIcon = new Label(this, SWT.NONE);
      this.moveIcon.setImage(IconFactory.getImage(IconName.Move));
      this.moveIcon.setToolTipText("Drag this icon to move this projection field");
      this.moveIcon.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      if (!Platform.isLinux()) {
         this.moveIcon.addMouseListener(new TooltipMouseListener(this, this.moveIcon));
      }
      this.fieldCombo = (Combo) WidgetFactory.COMBO_FIELD.create(this);
      this.fieldCombo.setItems(container.getCallbacks().getFieldNames());
      this.fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.fieldCompletion = new CharFilteredCombo(this.fieldCombo, container.getCallbacks().getFieldNames());
      this.fieldCombo.addModifyListener(event -> this.container.getCallbacks().clearValue());
      this.fieldCombo.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
               ProjectionFieldEditor.this.container.getCallbacks().beginEdit();
            }
         }
      });
      this.modeCombo = (Combo) WidgetFactory.SELECT_COMBO.create(this);
      for (ProjectionMode mode : ProjectionMode.values()) {
         this.modeCombo.add(mode.toString());
      }
      this.modeCombo.select(ProjectionMode.INCLUDE.ordinal());
      this.modeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      this.modeCombo.addModifyListener(event -> {
         this.updateEnabledState();
         this.container.getCallbacks().clearValue();
      });
      this.valueText = new Text(this, SWT.BORDER);
      this.valueText.setMessage("$slice count or custom projection");
      this.valueText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.valueText.addModifyListener(event -> this.container.getCallbacks().clearValue());
      this.includeCheck = new Button(this, SWT.CHECK);
      this.includeCheck.setSelection(true);
      this.includeCheck.setToolTipText("Include this projection field");
      this.includeCheck.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
      this.includeCheck.addListener(SWT.Selection, event -> {
         this.updateEnabledState();
         this.container.updateRootState();
         this.container.getCallbacks().clearValue();
      });
      this.toolBar = (ToolBar) WidgetFactory.TOOLBAR.create(this);
      this.toolBar.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
      ToolItem deleteItem = new ToolItem(this.toolBar, SWT.PUSH);
      deleteItem.setImage(IconFactory.getImage(IconName.Delete));
      deleteItem.setToolTipText("Remove this projection field");
      deleteItem.addListener(SWT.Selection, event -> {
         this.unregisterState();
         this.dispose();
         this.container.removeItem(this);
      });
      this.addDragSource(this);
      this.addDragSource(this.moveIcon);
      this.addDropTarget();
      this.updateEnabledState();
      this.refreshItem();
   }

   /**
    * Restore path: rebuilds the editor in the parent and container given by the arguments, with
    * the field, mode, value and inclusion saved in the state.
    */
   ProjectionFieldEditor(DocumentNode state, ArgumentMap args) {
      this((Composite) args.get("parent"), (ProjectionContainer2) args.get("container"));
      Object field = state.get("field");
      if (field instanceof String) {
         this.setField((String) field);
      }
      Object mode = state.get("mode");
      if (mode instanceof String) {
         this.modeCombo.select(ProjectionMode.valueOf((String) mode).ordinal());
      }
      Object value = state.get("value");
      if (value instanceof String) {
         this.valueText.setText((String) value);
      }
      this.setIncluded(!Boolean.FALSE.equals(state.get("include")));
   }

   /**
    * While a projection field is dragged, the container's callbacks report a projection drag, so
    * the container paints its drop line.
    */
   private void addDragSource(Control control) {
      DragSource source = new DragSource(control, DND.DROP_MOVE);
      source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      source.addDragListener(new ObjectDragSource(() -> this) {
         @Override
         public void dragStart(DragSourceEvent event) {
            container.getCallbacks().setDragging(true);
            event.image = IconFactory.getImage(IconName.DragRule);
            container.setHoverItem(ProjectionFieldEditor.this);
            container.setDragSource(null);
            container.redraw();
         }

         @Override
         public void dragFinished(DragSourceEvent event) {
            container.getCallbacks().setDragging(false);
            container.setHoverItem(null);
            container.setDragSource(null);
            container.redraw();
         }
      });
   }

   /**
    * A projection field dropped on this one is moved above it; fields dragged from the documents
    * are added as new projection fields.
    */
   private void addDropTarget() {
      DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new DropTargetAdapter() {
         @Override
         public void dragEnter(DropTargetEvent event) {
            container.setDropTarget(ProjectionFieldEditor.this);
            container.pushState(ProjectionFieldEditor.this);
            container.redraw();
         }

         @Override
         public void dragLeave(DropTargetEvent event) {
            if (container.popState(ProjectionFieldEditor.this)) {
               container.setDropTarget(null);
               container.redraw();
            }
         }

         @Override
         public void drop(DropTargetEvent event) {
            if (event.data instanceof String) {
               dropData(container, ProjectionFieldEditor.this, DragDataRegistry.take((String) event.data));
            }
         }
      });
   }

   /**
    * Puts a dragged projection field above the target item, or adds a projection field for each
    * field dragged from the documents.
    */
   static void dropData(ProjectionContainer2 container, ContainerItem target, Object data) {
      if (data instanceof ProjectionFieldEditor) {
         container.setDropTarget(target);
         container.dropItem((ProjectionFieldEditor) data);
      } else if (data instanceof List) {
         for (Object node : (List) data) {
            if (node instanceof app.utils.document.DocumentNode) {
               container.insertField(((app.utils.document.DocumentNode) node).getPath(), ProjectionMode.INCLUDE,
                     null, false, false);
            }
         }
         container.refreshLayout();
      }
   }

   public void setField(String field) {
      this.fieldCombo.setText(field);
   }

   public void focusField() {
      this.fieldCombo.setFocus();
   }

   /**
    * Sets the mode and the value it takes: the $slice count or [skip, limit] pair, or the custom
    * projection document.
    */
   public void setOperation(ProjectionMode mode, Object data) {
      this.modeCombo.select(mode.ordinal());
      String text = "";
      if (data instanceof Document) {
         text = ((Document) data).toJson();
      } else if (data instanceof List) {
         text = ((List<?>) data).stream().map(String::valueOf).collect(Collectors.joining(", "));
      } else if (data != null) {
         text = String.valueOf(data);
      }
      this.valueText.setText(text);
      this.updateEnabledState();
   }

   private ProjectionMode getMode() {
      int index = this.modeCombo.getSelectionIndex();
      return index < 0 ? ProjectionMode.INCLUDE : ProjectionMode.values()[index];
   }

   private void updateEnabledState() {
      boolean included = this.isIncluded();
      ProjectionMode mode = this.getMode();
      this.fieldCombo.setEnabled(included);
      this.modeCombo.setEnabled(included);
      this.valueText.setEnabled(included && (mode == ProjectionMode.SLICE || mode == ProjectionMode.CUSTOM));
   }

   @Override
   void refreshItem() {
      this.setBackground(this.getParent().getBackground());
      this.moveIcon.setBackground(this.getBackground());
      this.toolBar.setBackground(this.getBackground());
      String[] fieldNames = this.container.getCallbacks().getFieldNames();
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

   /**
    * For a field "tags" this gives "tags": 1, "tags": 0, "tags": { $slice: [5, 10] } or "tags"
    * followed by the custom document.
    */
   @Override
   public String toExpressionString() {
      String name = "\"" + this.fieldCombo.getText().trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\": ";
      String value = this.valueText.getText().trim();
      switch (this.getMode()) {
         case EXCLUDE:
            return name + "0";
         case SLICE:
            return name + "{ $slice: " + (value.contains(",") ? "[" + value + "]" : value) + " }";
         case CUSTOM:
            return name + (value.isEmpty() ? "1" : value);
         default:
            return name + "1";
      }
   }

   /**
    * The saved values of this field, as kept in the container state's field list.
    */
   public Map serialize(ProjectionContainer parent) {
      Map values = new LinkedHashMap();
      values.put("type", "ProjectionField");
      values.put("version", 1);
      values.put("field", this.fieldCombo.getText());
      values.put("mode", this.getMode().name());
      values.put("value", this.valueText.getText());
      values.put("include", this.isIncluded());
      return values;
   }
}
