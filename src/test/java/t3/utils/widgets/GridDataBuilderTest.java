package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.junit.jupiter.api.Test;

/**
 * Callers give alignments to hint, as hint(SWT.FILL, SWT.CENTER); numbers stay size hints.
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
}
