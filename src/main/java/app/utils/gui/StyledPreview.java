/*
 * Builds a header preview inside a DetailHeader: a bold ElidingLabel with the entry's styled text,
 * in its own zero-margin composite. Entries with a table view get hover and click listeners;
 * entries without one are shown in mid grey and have neither.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class StyledPreview {
    final Composite container;
    int startIndex = 0;
    int endIndex = 0;

    StyledPreview(DetailHeader header, HeaderEntry entry, Consumer consumer) {
        this.container = new Composite(header, SWT.NONE);
        this.container.setLayout(
                GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());

        ElidingLabel label = new ElidingLabel(this.container, SWT.NONE);
        label.setStyledText(entry.getStyledText());
        if (entry.getTableView() == null) {
            label.setForeground(ColorFactory.getColor(127, 127, 127));
        }
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        // Mouse movement is reported to this preview whether or not the entry has a table view.
        label.addMouseMoveListener(new PreviewMouseMoveListener(this));
        if (entry.getTableView() != null) {
            label.addMouseTrackListener(new HoverBackgroundListener(this, label));
            label.addMouseListener(new NoteTreeView(this, label, entry, consumer));
        }
        // Setting BOLD replaces each FontData's whole style, which also drops italic. The new Font
        // is a native resource created here and is not shared.
        FontData[] fontData = label.getFont().getFontData();
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setStyle(SWT.BOLD);
        }
        Font font = new Font(label.getDisplay(), fontData);
        label.setFont(font);
        // Layout and redraw run so the wider bold text is measured and painted at once.
        label.layout(true, true);
        label.redraw();

        // the bold font is disposed together with the container
        this.container.addDisposeListener(new OptionsPage(this, font));
    }
}
