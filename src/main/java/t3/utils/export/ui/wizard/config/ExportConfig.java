package t3.utils.export.ui.wizard.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import t3.utils.export.core.ExportDataSource;

/**
 * What a view offers the export wizard to export: the whole collection, the view's query, the
 * selected documents and the current cursor; the last two only where the feature check passes.
 */
public class ExportConfig {

    public ExportDataSource collection;
    public ExportDataSource dataSource;
    public ExportDataSource selectionSource;
    public BooleanSupplier selectionFeatureCheck;
    public ExportDataSource cursorSource;
    public BooleanSupplier cursorFeatureCheck;

    /**
     * The sources offered, in the order the wizard lists them; a source without a value, or whose
     * feature check fails, is left out.
     */
    public List<ExportDataSource> getAvailableSources() {
        List<ExportDataSource> sources = new ArrayList<>();
        if (collection != null) {
            sources.add(collection);
        }
        if (dataSource != null) {
            sources.add(dataSource);
        }
        if (selectionSource != null && (selectionFeatureCheck == null || selectionFeatureCheck.getAsBoolean())) {
            sources.add(selectionSource);
        }
        if (cursorSource != null && (cursorFeatureCheck == null || cursorFeatureCheck.getAsBoolean())) {
            sources.add(cursorSource);
        }
        return sources;
    }
}
