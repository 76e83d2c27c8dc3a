package t3.eldanex.gui.sqlmapping;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Steps through numbered pages (such as the sample documents of a mapping) with previous and next
 * buttons; the off button stops the paging until the panel is made active again.
 */
class PagingPanel extends Composite {

    private final IntConsumer pageShower;
    private final Button previousButton;
    private final Button nextButton;
    private final Button offButton;
    private final Label positionLabel;
    private int pageCount;
    private boolean active = true;

    /** The page shown, from 0. */
    int index;

    PagingPanel(Composite parent, int style, IntConsumer pageShower) {
        super(parent, style);
        this.pageShower = pageShower;
        setLayout(new GridLayout(4, false));
        previousButton = new Button(this, SWT.PUSH);
        previousButton.setText("<");
        previousButton.addSelectionListener(new PreviousIndexListener(this));
        positionLabel = new Label(this, SWT.NONE);
        nextButton = new Button(this, SWT.PUSH);
        nextButton.setText(">");
        nextButton.addSelectionListener(new NextIndexListener(this));
        offButton = new Button(this, SWT.PUSH);
        offButton.setText("Off");
        offButton.addSelectionListener(new DisableSelectionListener(this));
        updateControls();
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        showIndex(Math.min(index, Math.max(pageCount - 1, 0)));
    }

    /** Shows the page at newIndex when it is in range and the panel is active. */
    void showIndex(int newIndex) {
        if (active && newIndex >= 0 && newIndex < pageCount) {
            index = newIndex;
            pageShower.accept(index);
        }
        updateControls();
    }

    void setActive(boolean active) {
        this.active = active;
        updateControls();
    }

    private void updateControls() {
        previousButton.setEnabled(active && index > 0);
        nextButton.setEnabled(active && index < pageCount - 1);
        offButton.setEnabled(active);
        positionLabel.setText(pageCount == 0 ? "0 / 0" : (index + 1) + " / " + pageCount);
        layout();
    }
}
