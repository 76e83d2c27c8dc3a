package t3.eldanex.gui.aggregation;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A titled section of the stage input/output tab showing documents as JSON; its body can be
 * collapsed, and clicking it makes it the active section of its editor.
 */
public class TabPanel extends Composite {
    private final Label header;
    private final Text body;
    private final Consumer<TabPanel> onActivate;
    private boolean expanded = true;

    public TabPanel(Composite parent, String title, Consumer<TabPanel> onActivate) {
        super(parent, SWT.NONE);
        this.onActivate = onActivate;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        header = new Label(this, SWT.NONE);
        header.setText(title);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        body = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        SectionMouseListener listener = new SectionMouseListener(this);
        header.addMouseListener(listener);
        body.addMouseListener(listener);
    }

    public void setTitle(String title) {
        header.setText(title);
    }

    public void setContent(String text) {
        body.setText(text == null ? "" : text);
    }

    /** Makes this the active section of its editor. */
    public void activate() {
        onActivate.accept(this);
    }

    public void focusEditor() {
        if (expanded)
            body.setFocus();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Shows or hides the body; a collapsed section keeps only its title line. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        body.setVisible(expanded);
        ((GridData) body.getLayoutData()).exclude = !expanded;
        getParent().layout(true, true);
    }
}
