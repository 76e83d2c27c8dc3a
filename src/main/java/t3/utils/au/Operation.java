package t3.utils.au;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * The features that have an in-app tutorial, each with the steps that its tutorial tab walks
 * through.
 */
public enum Operation {
    AGGREGATION("Aggregation",
            "Right-click a collection in the connection tree and choose Open Aggregation Editor.",
            "Add a stage with the + button and pick its operator.",
            "Write the stage's body and check its input and output in the stage preview.",
            "Run the whole pipeline with Execute to see its result in the results view."),
    DATA_MASKING("Data Masking",
            "Right-click a collection and choose Data Masking.",
            "Pick the fields to mask and the masking rule of each.",
            "Choose where the masked documents are written.",
            "Run the task; the source collection is left unchanged."),
    MIGRATION_TO_SQL("Migration to SQL",
            "Open Migration > MongoDB to SQL Migration from the main menu.",
            "Add the collections to migrate and choose the target SQL connection.",
            "Review the mappings of fields to tables and columns.",
            "Run the migration."),
    MIGRATION_FROM_SQL("Migration from SQL",
            "Open Migration > SQL to MongoDB Migration from the main menu.",
            "Choose the SQL connection and add the tables or queries to import.",
            "Review how rows and joined tables become documents.",
            "Run the migration."),
    RESCHEMA("Reschema",
            "Right-click a collection and choose Reschema.",
            "Drag fields to their new place in the target schema.",
            "Choose the target collection.",
            "Run the task to write the reshaped documents.");

    private final String title;
    private final String[] steps;

    Operation(String title, String... steps) {
        this.title = title;
        this.steps = steps;
    }

    /** Opens a tab with the feature's tutorial steps in the folder and selects it. */
    public void createInAppTutorialTab(FocusableControl folder) {
        ItemHandler content = new ItemHandler(folder, SWT.NONE);
        content.setLayout(new GridLayout(1, false));

        Label heading = new Label(content, SWT.NONE);
        heading.setText(title + " tutorial");

        for (int i = 0; i < steps.length; i++) {
            Label step = new Label(content, SWT.WRAP);
            step.setText((i + 1) + ". " + steps[i]);
            step.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        }

        ComboField tab = new ComboField(folder, SWT.CLOSE, folder.getItemCount());
        tab.setText(title + " Tutorial");
        tab.setControl(content);
        folder.setSelection(tab);
    }
}
