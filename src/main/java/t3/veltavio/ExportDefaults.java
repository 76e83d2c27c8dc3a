/*
 * Gives implementing document sources default export settings: ExportMode.DEFAULT_VALUE for the
 * mode and NullMode.NULL for nulls. Implementers may override either one.
 */
package t3.veltavio;

import t3.utils.document.DocumentSource;
import t3.utils.export.options.ExportMode;
import t3.utils.export.options.NullMode;

public interface ExportDefaults extends DocumentSource {
    default ExportMode getDefaultMode() {
        return ExportMode.DEFAULT_VALUE;
    }

    default NullMode getDefaultNullMode() {
        return NullMode.NULL;
    }
}
