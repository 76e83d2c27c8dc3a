/*
 * Handles drag and drop onto the masking-units table in two modes. If the panel holds dragged
 * units, the drop reorders them around the target row. Otherwise the dropped collections or views
 * become new masking units. drop() must record the target, the location and the registry payload
 * before super.drop() calls performDrop(), which reads those fields. validateDrop() decides
 * beforehand whether the pointer position accepts the drop at all.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import app.utils.AppInfo;
import app.utils.DragDataRegistry;
import app.utils.EditionFeature;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamedDataSource;
import t3.utils.tree.TableDataSource;

class DataMaskingDropAdapter extends ViewerDropAdapter {
    
    final DataMaskingUnitsPanel panel;

    /**
     * dropData, dropLocation and targetModel are all overwritten on every drop() call and only
     * read during the performDrop() that follows.
     */
    private Object dropData; // transient, only between #drop and #performDrop
    private int dropLocation = -1;
    private DataMaskingModel targetModel;
    
    DataMaskingDropAdapter(DataMaskingUnitsPanel panel, Viewer viewer) {
        super(viewer);
        this.panel = panel;
    }
    
    @Override
    public void drop(DropTargetEvent event) {
        
        targetModel = (DataMaskingModel) determineTarget(event);
        dropLocation = determineLocation(event);
        // A drop that does not carry text leaves the registry key as this placeholder.
        String payload = "_";
        
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String) {
            payload = (String) event.data;
        }
        
        // Dragged objects travel only as a text key; the actual objects are fetched from
        // DragDataRegistry with it.
        this.dropData = DragDataRegistry.take(payload);
        // Must come last, because super.drop() leads to performDrop(), which relies on the fields
        // set above.
        super.drop(event);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean performDrop(Object data) {
        
        // The edition check runs first, so no reorder or insert happens when the feature is
        // unavailable.
        if (!AppInfo.checkFeature(this.panel.getShell(), EditionFeature.DATA_MASKING)) {
            return false;
        }
        
        // A non-null panel.units marks a drag that started inside this table, so the drop is a
        // reorder rather than an insert.
        if (this.panel.units != null) {
            /* reordering units dragged within the table */
            if (this.targetModel == null) {
                return false;
            }
            
            if (this.dropLocation == ViewerDropAdapter.LOCATION_NONE) {
                return false; // invalid move
            }
            
            // Dropping onto a row is treated the same as dropping after it.
            if (this.dropLocation == ViewerDropAdapter.LOCATION_AFTER
                    || this.dropLocation == ViewerDropAdapter.LOCATION_ON) {
                this.panel.tab.maskingUnits.moveAfter(this.panel.units, this.targetModel);
            } else if (this.dropLocation == ViewerDropAdapter.LOCATION_BEFORE) {
                this.panel.tab.maskingUnits.moveBefore(this.panel.units, this.targetModel);
            }
            
            this.panel.tab.unitsViewer.refresh();
        } else if (this.dropData instanceof List<?>) {
            /* -> dropped collections or views, new units are created for them */
            Connection2 c2 = this.panel.tab.getSourceConnection();
            List<?> itemsToDrop = (List<?>) this.dropData;
            
            if (c2 == null) {
                // When the tab has no source yet, it adopts the connection of the first collection
                // or table source in the drop.
                c2 = (Connection2) itemsToDrop.stream()
                        .filter(item -> item instanceof CollectionNode || item instanceof TableDataSource)
                        .map(NamedDataSource.class::cast).findFirst().map(NamedDataSource::getConnection).orElse(null);
                
                if (c2 != null) {
                    this.panel.tab.setSourceConnection(c2);
                }
            }
            
            final Connection2 sourceConn = c2;
            
            // Check if dropping objects belong to another source (which we currently don't support)
            this.warnAboutForeignItems(itemsToDrop, sourceConn);
            
            // Only non-system collections and table sources on the chosen source connection become
            // units. Items on other connections were reported by warnAboutForeignItems and are
            // dropped from the list here.
            List<DataMaskingModel> toAddItems = itemsToDrop.stream()
                    .filter(item -> item instanceof CollectionNode || item instanceof TableDataSource)
                    .filter(item -> item instanceof CollectionNode ? !((CollectionNode) item).isSystem() : true)
                    .map(NamedDataSource.class::cast)
                    .filter(source -> source.getConnection().equals(sourceConn))
                    .map(source -> DataMaskingModel.create(this.panel.tab.maskingUnits, source.getDatabase().getName(), source.getName()))
                    .collect(Collectors.toList());
            
            // The target defaults to the source only when something is actually being added.
            if (this.panel.tab.getTargetConnection() == null && !toAddItems.isEmpty()) {
                this.panel.tab.setTargetConnection(this.panel.tab.getSourceConnection());
            }
            
            // Without a target row the new units go to the end. Otherwise they go before or after
            // the target. For example, with units [A,B,C] and a drop after B, idx = 1 + 1 = 2, so
            // the new units land between B and C.
            int idx = this.panel.tab.maskingUnits.getUnits().size();
            if (this.targetModel != null) {
                idx = this.panel.tab.maskingUnits.getUnits().indexOf(this.targetModel);
                
                if (this.dropLocation != ViewerDropAdapter.LOCATION_BEFORE) {
                    idx++;
                }
            }
            
            this.panel.tab.addUnits(toAddItems, idx);
        } 
        
        return true;
    }

    /**
     * Collects every collection or table source whose connection differs from firstConn and lists
     * their names in one info dialog. If there are none, no dialog appears.
     */
    private void warnAboutForeignItems(List<?> itemsToDrop, Connection2 firstConn) {
        List<NamedDataSource> foreignItems = itemsToDrop.stream()
                .filter(item -> item instanceof CollectionNode || item instanceof TableDataSource)
                .map(NamedDataSource.class::cast)
                .filter(source -> !source.getConnection().equals(firstConn))
                .collect(Collectors.toList());
        if (!foreignItems.isEmpty()) {
            int listSize = foreignItems.size();
            
            String otherItemsText =
                    "The following " + TextUtils.pluralize("collection", listSize) + " or " + TextUtils.pluralOf("view")
                    + (listSize > 1 ? " belong" : " belongs")
                    + " to a different source connection and could not be added:";
            
            otherItemsText += (System.lineSeparator() + System.lineSeparator());
            otherItemsText += foreignItems.stream().map(NamedDataSource::getName).collect(Collectors.joining(System.lineSeparator()));
            
            Dialogs.showInfo(this.panel.getShell(), "Data Masking", otherItemsText);
        }
    }
    
    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Copy and link drops are refused, so performDrop only ever sees moves.
        if (operation != DND.DROP_MOVE) {
            return false; /* only moves are supported */
        }
        
        // A null target means empty space in the table, which performDrop handles as an append or
        // a no-op reorder.
        if (target == null) {
            return true; /* drop on canvas, no target */
        }
        
        if (this.panel.units != null) {
            // units dragged within the table
            
            if (!(target instanceof DataMaskingModel)) {
                return true;
            }
            
            DataMaskingModel f = (DataMaskingModel) target;
            
            // A reorder onto one of the dragged units themselves is rejected, because a unit
            // cannot be placed relative to itself.
            return !this.panel.units.contains(f);
        } else {
            // DnD items from external source
            return true;
        }
    }
}
