package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.junit.jupiter.api.Test;

/**
 * Callers give alignments to hint, as hint(SWT.FILL, SWT.CENTER); numbers stay size hints. A control
 * that grabs its area fills it, and fill(...) takes the space it fills.
 */
class GridDataBuilderTest {

    @Test
    void alignmentsGivenAsHintAlign() {
        GridData data = GridDataBuilder.create().hint(SWT.FILL, SWT.CENTER).build();
        GridData spacer = GridDataBuilder.swtDefaults().hint(1, 10).build();

        assertEquals(SWT.FILL, data.horizontalAlignment);
        assertEquals(SWT.CENTER, data.verticalAlignment);
        assertEquals(SWT.DEFAULT, data.widthHint);
        assertEquals(1, spacer.widthHint);
        assertEquals(10, spacer.heightHint);
    }

    @Test
    void createFillsWhatItGrabs() {
        GridData editor = GridDataBuilder.create().grab(true, true).build();
        GridData row = GridDataBuilder.create().fill(true, false).build();

        assertEquals(SWT.FILL, editor.horizontalAlignment);
        assertEquals(SWT.FILL, editor.verticalAlignment);
        assertTrue(row.grabExcessHorizontalSpace);
        assertFalse(row.grabExcessVerticalSpace);
    }
}
