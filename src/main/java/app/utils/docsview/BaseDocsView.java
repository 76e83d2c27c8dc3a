package app.utils.docsview;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.context.ConnectionContext;
import t3.utils.docsview.DocsViewBase;

/**
 * A documents view that belongs to an edition feature (SQL query, live cursor and the like): while
 * the edition lacks that feature its documents can be seen but not changed.
 */
public abstract class BaseDocsView extends DocsViewBase {
    protected final EditionFeature requiredFeature;

    protected BaseDocsView(Composite parent, int style, ConnectionContext context, EditionFeature requiredFeature) {
        super(parent, style, context);
        this.requiredFeature = requiredFeature;
    }

    @Override
    public boolean isReadOnly() {
        return super.isReadOnly() || (requiredFeature != null && !AppInfo.hasFeature(requiredFeature));
    }

    /**
     * An embedded view sits inside another tab's panel and is drawn flush with it, without margins
     * of its own.
     */
    public void setEmbedded(boolean embedded) {
        if (getLayout() instanceof GridLayout layout) {
            layout.marginWidth = embedded ? 0 : 5;
            layout.marginHeight = embedded ? 0 : 5;
            layout(true);
        }
    }
}
