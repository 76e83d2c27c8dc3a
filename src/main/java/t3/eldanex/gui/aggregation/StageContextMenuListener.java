/*
 * Rebuilds the stage context menu each time it is shown, so its items match the stage selected at
 * that moment. It clears old items, then adds run and show input/output entries, a separator and
 * stage-editing entries. Only when a stage is selected does it add include/exclude, delete,
 * copy/paste query and save entries. Each item gets a listener that holds this menu listener and
 * the selected stage and later acts through view.composite. Enabled states come from the stage's
 * enabled, required and position values.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class StageContextMenuListener extends MenuAdapter {
    final Menu menu;
    final AggregationView view;

    StageContextMenuListener(AggregationView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        MenuItem[] items;

        // Disposes every existing item first; without this, each showing would append another full
        // set of entries.
        for (MenuItem item : items = menu.getItems())
            item.dispose();

        // May be null when no stage is selected; stage-specific items below are then disabled or
        // left out, and their listeners receive the null stage.
        PipelineStage stage = this.view.getSelectedStage();
        ToggleButton runButton = new ToggleButton(menu, SWT.NONE);
        runButton.setImage(IconFactory.getImage(IconName.Run));
        runButton.setText("&Run The Entire Pipeline");
        ActionIdBinder.bind(runButton, CommandId.AGGREGATION_RUN_PIPELINE);
        runButton.setEnabled(true);
        // Running the whole pipeline needs no stage, so this item stays enabled even with no
        // selection.
        runButton.addSelectionListener(new RunPipelineListener(this));
        ToggleButton showInputButton = new ToggleButton(menu, SWT.NONE);
        showInputButton.setImage(IconFactory.getImage(IconName.ShowInput));
        showInputButton.setText("Show Input &To This Stage");
        // Showing input needs a stage that is currently included in the pipeline, so the item
        // stays disabled for an excluded stage; the output item below uses the same rule.
        showInputButton.setEnabled((stage != null) && (stage.isEnabled()));
        ActionIdBinder.bind(showInputButton, CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE);
        showInputButton.addSelectionListener(new SelectIndexListener(this, stage));
        ToggleButton showOutputButton = new ToggleButton(menu, SWT.NONE);
        showOutputButton.setImage(IconFactory.getImage(IconName.ShowOutput));
        showOutputButton.setText("Show Output &From This Stage");
        ActionIdBinder.bind(showOutputButton, CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
        showOutputButton.setEnabled((stage != null) && (stage.isEnabled()));
        showOutputButton.addSelectionListener(new ShowOutputListener(this, stage));
        // Separates running and previewing from the items that change the stage list.
        new MenuItem(menu, SWT.SEPARATOR);
        ToggleButton addButton = new ToggleButton(menu, SWT.NONE);
        addButton.setImage(IconFactory.getImage(IconName.Add));
        addButton.setText("&Add New Stage");
        ActionIdBinder.bind(addButton, CommandId.AGGREGATION_ADD_NEW_STAGE);
        addButton.setEnabled(true);
        // Adding a stage needs no selection, so this item is always enabled.
        addButton.addSelectionListener(new AddStageListener(this));
        ToggleButton addButton2 = new ToggleButton(menu, SWT.NONE);
        addButton2.useBlankImage();
        addButton2.setText("Add New Stage &Before Selected Stage");
        addButton2.setEnabled(stage != null);
        addButton2.addSelectionListener(new AddStageBeforeListener(this, stage));
        addButton2.setEnabled(stage != null);
        ToggleButton addButton3 = new ToggleButton(menu, SWT.NONE);
        addButton3.useBlankImage();
        addButton3.setText("Add New Stage A&fter Selected Stage");
        addButton3.setEnabled(stage != null);
        addButton3.addSelectionListener(new SelectNextListener(this, stage));
        addButton3.setEnabled(stage != null);
        ToggleButton duplicateButton = new ToggleButton(menu, SWT.NONE);
        duplicateButton.setImage(IconFactory.getImage(IconName.Duplicate));
        duplicateButton.setText("Duplicate Selected Stage");
        duplicateButton.setEnabled(stage != null);
        duplicateButton.addSelectionListener(new DuplicateStageListener(this, stage));
        ToggleButton editButton = new ToggleButton(menu, SWT.NONE);
        editButton.setImage(IconFactory.getImage(IconName.Edit));
        editButton.setText("&Edit Selected Stage");
        editButton.setEnabled(stage != null);
        editButton.addSelectionListener(new EditStageListener(this, stage));
        ToggleButton moveUpButton = new ToggleButton(menu, SWT.NONE);
        moveUpButton.setImage(IconFactory.getImage(IconName.MoveUp));
        moveUpButton.setText("&Move Selected Stage Up");
        ActionIdBinder.bind(moveUpButton, CommandId.AGGREGATION_MOVE_STAGE_UP);
        moveUpButton.setEnabled(stage != null);
        moveUpButton.addSelectionListener(new MoveStageUpListener(this, stage));
        // The later setEnabled call decides the state: Move Up needs a position above 1, so the
        // stage at position 1 cannot move up.
        moveUpButton.setEnabled((stage != null) && (stage.position > 1));
        ToggleButton moveDownButton = new ToggleButton(menu, SWT.NONE);
        moveDownButton.setImage(IconFactory.getImage(IconName.MoveDown));
        moveDownButton.setText("Move Selected Stage &Down");
        ActionIdBinder.bind(moveDownButton, CommandId.AGGREGATION_MOVE_STAGE_DOWN);
        moveDownButton.setEnabled(stage != null);
        moveDownButton.addSelectionListener(new MoveStageDownListener(this, stage));
        // Move Down needs a position below the entry count; with three entries, position 1 enables
        // only Move Down and position 3 only Move Up.
        moveDownButton.setEnabled((stage != null) && (stage.position < this.view.composite.stageEntries.size()));

        // Every item from here on, the copy, paste and save entries included, is added only when a
        // stage is selected.
        if (stage != null) {
            ToggleButton excludeButton = new ToggleButton(menu, SWT.NONE);
            excludeButton.useBlankImage();

            // The label follows the stage's current state, so the same item switches it either
            // way.
            if (!stage.isEnabled())
                excludeButton.setText("Include Stage In Pipeline");
            else
                excludeButton.setText("Exclude Stage From Pipeline");

            // Required stages cannot be excluded, so the toggle is disabled for them.
            excludeButton.setEnabled(!stage.isRequired());
            excludeButton.addSelectionListener(new ToggleStageListener(this, stage));
            ToggleButton deleteButton = new ToggleButton(menu, SWT.NONE);
            deleteButton.setImage(IconFactory.getImage(IconName.Delete));
            deleteButton.setText("Dele&te Selected Stage");
            ActionIdBinder.bind(deleteButton, CommandId.GENERAL_REMOVE_ITEM);
            deleteButton.setEnabled(stage != null);
            deleteButton.addSelectionListener(new DeleteStageListener(this, stage));
            new MenuItem(menu, SWT.SEPARATOR);
            ToggleButton copyButton = new ToggleButton(menu, SWT.NONE);
            copyButton.setImage(IconFactory.getImage(IconName.Copy));
            copyButton.setText("Cop&y Aggregate Query");
            copyButton.setEnabled(true);
            copyButton.addSelectionListener(new CopyQueryListener(this));
            ToggleButton pasteButton = new ToggleButton(menu, SWT.NONE);
            pasteButton.setImage(IconFactory.getImage(IconName.Paste));
            pasteButton.setText("&Paste Aggregate Query");
            pasteButton.setEnabled(true);
            pasteButton.addSelectionListener(new CommitOnSelectListener(this));
            // The composite's addSaveMenu gets this same menu after the paste item, so anything it
            // adds comes after the paste item.
            this.view.composite.addSaveMenu(menu);
            // Edit becomes the default item only in this branch, so a menu built without a stage
            // has no default item.
            menu.setDefaultItem(editButton);
        }
    }
}
