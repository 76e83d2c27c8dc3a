/*
 * Builds a display path for an export data source from its name, database name and collection
 * name, in plain and styled forms. No value is cached here: each getter asks the wrapped source
 * again on every call.
 */
package t3.eldanex.gui.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.TextUtils;
import t3.utils.export.ContentPiece;
import t3.utils.export.core.ExportDataSource;

public class HierarchyPath implements ContentPiece {
    private final ExportDataSource source;

    public HierarchyPath(ExportDataSource source) {
        this.source = source;
    }

    @Override
    public String getFullPath() {
        // Segments are joined with " > ", and the collection is only appended when the database
        // name is non-blank. Name "local", database "shop" and collection "orders" give "local >
        // shop > orders"; a blank database gives just "local", whatever the collection.
        StringBuilder pathBuilder = new StringBuilder(getName());
        if (StringUtils.isNotBlank(getCategory())) {
            pathBuilder.append(" > ").append(getCategory());
            if (StringUtils.isNotBlank(getSubcategory()))
                pathBuilder.append(" > ").append(getSubcategory());
        }
        return pathBuilder.toString();
    }

    @Override
    public StyledString getStyledFullPath() {
        // Same order and rules as getFullPath, but the category and subcategory segments carry the
        // source's style strings, while the name and separators stay unstyled.
        final StyledString pathStyled = new StyledString(getName());

        if (StringUtils.isNotBlank(getCategory())) {
            pathStyled.append(" > ").append(TextUtils.styleText(getCategory(), getCategoryStyle()));
            if (StringUtils.isNotBlank(getSubcategory()))
                pathStyled.append(" > ").append(TextUtils.styleText(getSubcategory(), getSubcategoryStyle()));
        }
        return pathStyled;

    }

    /**
     * Category is the source's database name and subcategory its collection name.
     */
    @Override
    public String getCategory() {
        return source.getDatabaseName();
    }

    @Override
    public String getSubcategory() {
        return source.getCollectionName();
    }

    @Override
    public String getCategoryStyle() {
        return source.getCategoryStyle();
    }

    @Override
    public String getSubcategoryStyle() {
        return source.getSubcategoryStyle();
    }

    @Override
    public String getName() {
        return source.getName();
    }
}
