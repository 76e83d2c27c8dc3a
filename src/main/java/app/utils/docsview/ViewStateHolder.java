/*
 * Mutable holder for a DocumentViewPath, which DocumentTypeConverter rebuilds node by node.
 */
package app.utils.docsview;

class ViewStateHolder {

    public DocumentViewPath root;

    public ViewStateHolder() {
    }

    public ViewStateHolder(DocumentViewPath root) {
        this.root = root;
    }
}
