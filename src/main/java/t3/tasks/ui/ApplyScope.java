package t3.tasks.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks when a task runs: every so many minutes or hours, or at a given minute of each hour or
 * hour of each day; the choice is kept as a cron expression.
 */
class ApplyScope extends Dialog {

    private static final String[] MODES = {"Every", "At"};
    private static final String[] UNITS = {"minute", "hour"};

    Combo modeCombo;
    Button okButton;
    private Combo typeCombo;
    private Text valueText;
    private Label preview;
    private String schedule;

    ApplyScope(Shell parent, String schedule) {
        super(parent);
        this.schedule = schedule;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Schedule Task");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite row = new Composite(area, SWT.NONE);
        row.setLayout(new GridLayout(3, false));
        modeCombo = new Combo(row, SWT.READ_ONLY);
        modeCombo.setItems(MODES);
        valueText = new Text(row, SWT.BORDER);
        valueText.setLayoutData(new GridData(60, SWT.DEFAULT));
        typeCombo = new Combo(row, SWT.READ_ONLY);
        typeCombo.setItems(UNITS);
        preview = new Label(area, SWT.NONE);
        preview.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        modeCombo.select(0);
        typeCombo.select(1);
        valueText.setText("1");
        readSchedule();

        modeCombo.addSelectionListener(new AutoFillSelectionListener(this));
        typeCombo.addSelectionListener(new AutoFillSelectionListener(this));
        valueText.addModifyListener(new HourInputListener(this, typeCombo, valueText));
        return area;
    }

    /** Shows a schedule that this dialog wrote before. */
    private void readSchedule() {
        if (schedule == null) {
            return;
        }
        String[] f = schedule.split(" ");
        if (f.length != 5) {
            return;
        }
        if (f[0].startsWith("*/")) {
            set(0, 0, f[0].substring(2));
        } else if (f[1].startsWith("*/")) {
            set(0, 1, f[1].substring(2));
        } else if (f[1].equals("*")) {
            set(1, 0, f[0]);
        } else {
            set(1, 1, f[1]);
        }
    }

    private void set(int mode, int unit, String value) {
        modeCombo.select(mode);
        typeCombo.select(unit);
        valueText.setText(value);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        apply();
    }

    /** Turns the fields into the schedule and shows it; OK is enabled only for a valid one. */
    void apply() {
        if (okButton == null || valueText == null) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(valueText.getText().trim());
        } catch (NumberFormatException e) {
            value = -1;
        }
        boolean every = modeCombo.getSelectionIndex() == 0;
        boolean hours = typeCombo.getSelectionIndex() == 1;
        int max = hours ? 23 : 59;
        boolean valid = every ? value >= 1 && value <= max : value >= 0 && value <= max;
        if (!valid) {
            schedule = null;
            preview.setText("Enter a number from " + (every ? 1 : 0) + " to " + max + ".");
        } else if (every) {
            schedule = hours ? "0 */" + value + " * * *" : "*/" + value + " * * * *";
            preview.setText("Runs every " + value + " " + UNITS[hours ? 1 : 0] + (value == 1 ? "" : "s") + ".");
        } else {
            schedule = hours ? "0 " + value + " * * *" : value + " * * * *";
            preview.setText(hours ? "Runs every day at " + value + ":00." : "Runs every hour at minute " + value + ".");
        }
        okButton.setEnabled(valid);
        preview.getParent().layout();
    }

    String getSchedule() {
        return schedule;
    }
}
