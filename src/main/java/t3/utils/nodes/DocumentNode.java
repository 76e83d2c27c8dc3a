package t3.utils.nodes;

import java.util.Map;

import app.utils.EditionFeature;
import t3.utils.document.DocumentPage;
import t3.utils.state.ArgumentMap;

/**
 * Saved state of a tool tab type that opens its page or view from arguments, and names the
 * edition feature it needs.
 */
public abstract class DocumentNode extends t3.utils.state.DocumentNode {

    protected DocumentNode() {
    }

    protected DocumentNode(Map values) {
        super(values);
    }

    /** The version of the stored values; types that changed their values since the first override it. */
    @Override
    public int getVersion() {
        return 1;
    }

    /** The edition feature the type needs, or null when every edition opens it. */
    public EditionFeature getAppFeature() {
        return null;
    }

    /** The kind of component the type stands for; plain tab types are kind 0. */
    public int getKind() {
        return 0;
    }

    public DocumentPage createPage(ArgumentMap args) {
        throw new UnsupportedOperationException(getType() + " opens views, not pages");
    }

    public DocumentView createView(ArgumentMap args) {
        throw new UnsupportedOperationException(getType() + " opens pages, not views");
    }
}
