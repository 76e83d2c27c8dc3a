package t3.eldanex.gui.sqlmapping;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Picks the source collection and the target table of a mapping from two lists, with one option
 * (recreating the target table); each change is handed on as the page's current choice.
 */
class ArchiveSourcePage extends Composite {

    /** The page's choice as it stands after each change. */
    interface ChoiceListener {
        void choiceChanged(String source, String target, boolean optionEnabled);
    }

    final Combo sourceCombo;
    final Combo targetCombo;
    final Button optionButton;
    final PageOptions options = new PageOptions();
    int sourceIndex = -1;
    int targetIndex = -1;
    private final ChoiceListener listener;

    ArchiveSourcePage(Composite parent, int style, List<String> sources, List<String> targets, ChoiceListener listener) {
        super(parent, style);
        this.listener = listener;
        setLayout(new GridLayout(2, false));
        new Label(this, SWT.NONE).setText("Source collection:");
        sourceCombo = new Combo(this, SWT.READ_ONLY);
        sourceCombo.setItems(sources.toArray(new String[0]));
        sourceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        sourceCombo.addSelectionListener(new IndexSelectionListener(this));
        new Label(this, SWT.NONE).setText("Target table:");
        targetCombo = new Combo(this, SWT.READ_ONLY);
        targetCombo.setItems(targets.toArray(new String[0]));
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        targetCombo.addSelectionListener(new PreviousTabListener(this));
        optionButton = new Button(this, SWT.CHECK);
        optionButton.setText("Drop and recreate the target table");
        optionButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        optionButton.addSelectionListener(new CheckboxSelectionListener(this));
    }

    /** A new source offers its own name as the target when no target was chosen yet. */
    void updateSource() {
        if (targetIndex < 0) {
            int match = targetCombo.indexOf(sourceCombo.getText());
            if (match >= 0) {
                targetCombo.select(match);
                targetIndex = match;
            }
        }
        fireChanged();
    }

    void fireChanged() {
        listener.choiceChanged(sourceIndex < 0 ? null : sourceCombo.getItem(sourceIndex),
            targetIndex < 0 ? null : targetCombo.getItem(targetIndex), options.isOptionEnabled());
    }

    /** The option of the page. */
    static class PageOptions {

        private boolean optionEnabled;

        boolean isOptionEnabled() {
            return optionEnabled;
        }

        void setOptionEnabled(boolean optionEnabled) {
            this.optionEnabled = optionEnabled;
        }
    }
}
