/*
 * Dialog over the owner's chart list: each chart gets a checkbox with a wrapped description,
 * preset from the owner's selected ids, and each checkbox state is mirrored into a bit set.
 * Checkbox clicks, Select All and Select None change that bit set, and OK copies its set bits back
 * into the owner's selection, saves it and refreshes the charts. Pressing OK with nothing selected
 * shows a warning and keeps the dialog open.
 */
package t3.eldanex.gui.tabs2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Allows the user to select the visible charts.
 */
class ChartSelectionDialog extends BaseDialog {
    /**
     * Working copy of the selection; the owner's selected ids change only in okPressed.
     */
    BitSet selectedCharts;

    /**
     * Checkboxes in chart order, kept so Select All and Select None can update them in place.
     */
    private List chartButtons;

    final PreferenceContentProvider owner;


    ChartSelectionDialog(PreferenceContentProvider owner, Shell parent) {
        super(parent);

        this.owner = owner;
        // Sized from the chart count, though a BitSet grows as needed when higher bits are set.
        this.selectedCharts = new BitSet(owner.charts.size());
        chartButtons = new ArrayList();
    }


    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        GridLayout layout = GridLayoutBuilder.create().build();
        dialogArea.setLayout(layout);
        // The 580 by 500 hint sets the preferred size of the dialog area.
        dialogArea.setLayoutData(GridDataBuilder.create().grab(true, true).hint(580, 500).build());
        dialogArea.getShell().setText("Select Server Status Charts");

        for (int i = 0, size = owner.charts.size(); i < size; i++) {
            ServerStatusChart chart = (ServerStatusChart) owner.charts.get(i);

            Composite row = new Composite(dialogArea, SWT.NONE);
            row.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, 0, 3).build());
            row.setLayoutData(GridDataBuilder.create().grab(true, false).build());

            Button button = new Button(row, SWT.CHECK);
            button.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            button.setText(chart.title);
            // ChartToggleListener receives the dialog, the chart and its checkbox to handle each
            // click.
            button.addSelectionListener(new ChartToggleListener(this, chart, button));

            Label label = new Label(row, SWT.WRAP);
            label.setLayoutData(GridDataBuilder.create().grab(true, false).indent(16, 0).build());
            label.setText(chart.description);

            // The initial state comes from the owner's current ids, so reopening the dialog shows
            // the selection last saved.
            boolean selected = owner.selectedChartIds.contains(chart.id);
            button.setSelection(selected);
            selectedCharts.set(chart.id, selected);
            chartButtons.add(button);
        }

        dialogArea.pack();

        return dialogArea;
    }


    @Override
    protected void createButtonsForButtonBar(Composite buttonArea) {
        // Add two buttons and a spacer before the default buttons

        buttonArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        // These use JFace's select-all and deselect-all ids, which buttonPressed below handles.
        createButton(buttonArea, IDialogConstants.SELECT_ALL_ID, "Select All", false);
        createButton(buttonArea, IDialogConstants.DESELECT_ALL_ID, "Select None", false);

        // The empty label grabs the spare width, pushing the default buttons to the right.
        Label stretch = new Label(buttonArea, SWT.NONE);
        stretch.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        GridLayout layout = (GridLayout) buttonArea.getLayout();
        // JFace's createButton adds a grid column for each button, but the spacer label needs one
        // added by hand; unequal column widths let the spacer take the slack.
        layout.numColumns += 1;
        layout.makeColumnsEqualWidth = false;

        super.createButtonsForButtonBar(buttonArea);
    }


    @Override
    protected void buttonPressed(int id) {
        if (id == IDialogConstants.SELECT_ALL_ID) {
            for (Object button : chartButtons)
                ((Button) button).setSelection(true);
            for (int i = 0; i < owner.charts.size(); i++)
                selectedCharts.set(i);
        }
        else if (id == IDialogConstants.DESELECT_ALL_ID) {
            for (Object button : chartButtons)
                ((Button) button).setSelection(false);
            selectedCharts.clear();
        }
        // The base handling always runs; with JFace's default behavior only the OK and Cancel ids
        // close the dialog, through okPressed and cancelPressed.
        super.buttonPressed(id);
    }


    @Override
    protected void okPressed() {
        // Returning without calling super.okPressed keeps the dialog open so the selection can be
        // corrected.
        if (selectedCharts.cardinality() == 0) {
            Dialogs.showWarning(getShell(), "Invalid Selection", "At least one chart must be selected.");
        } else {
            // The owner's ids are rebuilt from scratch: cleared, filled with the index of each set
            // bit, saved, and only then are the charts refreshed.
            owner.selectedChartIds.clear();

            for (int i = 0; i < owner.charts.size(); i++) {
                if (selectedCharts.get(i))
                    owner.selectedChartIds.add(i);
            }
            owner.saveChartSelection();

            owner.refreshCharts();

            super.okPressed();
        }
    }
}
