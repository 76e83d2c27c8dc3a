package app.utils.document;

import java.util.List;

/**
 * A document node that holds child nodes, such as an embedded document or an array.
 */
public interface ChildrenProvider {

    List<DocumentNode> getChildren();
}
