package t3.eldanex.gui.onboarding;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The strip of notices and messages above an editor: one row per shown item, with an icon and a
 * text whose links go to the text listener. It takes no room while nothing is shown.
 */
public class TabModel extends Composite implements NoticePanel, MessageArea {

    private static final String REPORT_LINK = "report";

    private final boolean closable;
    private final Map<Object, TabComposite> rows = new LinkedHashMap<>();
    private Consumer textListener;

    public TabModel(Composite parent, int style, boolean closable) {
        super(parent, style);
        this.closable = closable;
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 1).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
        refresh();
    }

    @Override
    public void add(NoticeType type, String text) {
        addRow(type, text);
    }

    @Override
    public void addReportable(NoticeType type, String text) {
        addRow(type, text + " <a href=\"" + REPORT_LINK + "\">Report this problem</a>");
    }

    @Override
    public void remove(NoticeType type) {
        removeRow(type);
    }

    @Override
    public void showMessage(MessageId id, String message) {
        addRow(id, message);
        refresh();
    }

    @Override
    public void hideMessage(MessageId id) {
        removeRow(id);
        refresh();
    }

    @Override
    public void refresh() {
        ((GridData) getLayoutData()).exclude = rows.isEmpty();
        setVisible(!rows.isEmpty());
        getParent().layout(true, true);
    }

    @Override
    public void setTextListener(Consumer listener) {
        this.textListener = listener;
    }

    private void addRow(Object key, String text) {
        removeRow(key);
        TabComposite row = new TabComposite(this, this);
        Label icon = new Label(row, SWT.NONE);
        icon.setImage(IconFactory.getImage(IconName.Info));
        Link link = new Link(row, SWT.WRAP);
        link.setText(text);
        link.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        link.addListener(SWT.Selection, e -> {
            if (textListener != null) {
                textListener.accept(e.text);
            }
        });
        if (closable) {
            ((GridLayout) row.getLayout()).numColumns = 3;
            Button close = new Button(row, SWT.PUSH);
            close.setText("Close");
            close.addListener(SWT.Selection, e -> {
                removeRow(key);
                refresh();
            });
        }
        rows.put(key, row);
    }

    private void removeRow(Object key) {
        TabComposite row = rows.remove(key);
        if (row != null) {
            row.dispose();
        }
    }
}
