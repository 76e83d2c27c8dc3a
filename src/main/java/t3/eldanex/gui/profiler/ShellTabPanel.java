/*
 * Code panel that only ever produces shell syntax: its language bar holds just the inherited tool
 * bar with a fixed language, code generation ignores the requested language, and isMongoShell
 * always returns true. The three open-in actions log a telemetry event before running the
 * inherited action.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.codegen.QueryCodePanel;
import t3.eldanex.gui.codegen.QueryTab;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ShellTabPanel extends QueryCodePanel {
    public ShellTabPanel(Composite parent, int style, QueryTab tab) {
        super(parent, style, tab);
    }

    @Override
    public Composite createLanguageBar(Composite parent) {
        // The bar uses a margin-free grid, grabs the spare width and aligns left, with 5 pixels
        // between columns.
        final Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutBuilder.noMargins()
                .equalWidth(false)
                .spacing(5,0)
                .build());
        c.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

        createToolBar(c);

        // The language of this panel is always the MongoDB shell.
        setSelectedLanguage("MongoDB Shell");

        return c;
    }

    @Override
    public void openInCollectionTab() {
        Telemetry.INSTANCE.logQueryProfilerOpenInCollectionTab();
        super.openInCollectionTab();
    }

    @Override
    public void openInAggregationEditor() {
        Telemetry.INSTANCE.logQueryProfilerOpenInAggregationEditor();
        super.openInAggregationEditor();
    }

    @Override
    public void openInIntelliShell() {
        Telemetry.INSTANCE.logQueryProfilerOpenInIntelliShell();
        super.openInIntelliShell();
    }

    @Override
    public boolean updateCodeForSelection(boolean isMongoShell) {
        // Ignores the flag and always generates for the shell language, passing false as the
        // second argument.
        return super.generateCode("MongoDB Shell", false);
    }

    @Override
    public boolean isMongoShell() {
        return true;
    }
}
