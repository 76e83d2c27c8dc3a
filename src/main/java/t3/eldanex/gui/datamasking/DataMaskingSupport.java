package t3.eldanex.gui.datamasking;

import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.ExportSourceType;

/**
 * Tells which export sources data masking can apply to: those that read the documents of one
 * collection, whose fields the masking tree is built from.
 */
public final class DataMaskingSupport {

    private DataMaskingSupport() {
    }

    public static boolean isSupported(ExportDataSource source) {
        if (source == null || source.getCollectionName() == null) {
            return false;
        }
        ExportSourceType type = source.getSourceType();
        return type == ExportSourceType.COLLECTION || type == ExportSourceType.FIND_QUERY
                || type == ExportSourceType.AGGREGATION_QUERY;
    }
}
