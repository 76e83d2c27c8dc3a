package app.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Disposes the bold font of a header preview together with its container.
 */
class OptionsPage implements DisposeListener {
    final StyledPreview owner;
    final Font font;

    OptionsPage(StyledPreview owner, Font font) {
        this.owner = owner;
        this.font = font;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (!font.isDisposed()) {
            font.dispose();
        }
    }
}
