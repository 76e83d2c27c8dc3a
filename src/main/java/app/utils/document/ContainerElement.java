package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Base for nodes that hold children. The walks below use an explicit deque instead of recursion,
 * so nesting depth does not grow the call stack.
 */
abstract public class ContainerElement extends DocumentNode implements ChildrenProvider {
    public ContainerElement(String name, FieldType type) {
        super(name, type);
    }

    public ContainerElement(DocumentNode parent, String name, FieldType type) {
        super(parent, name, type);
    }

    abstract public void addChild(DocumentNode child);

    @Override
    abstract public DocumentNode getChild(String name);

    /**
     * True if the node is an object (or undefined) that is an element of an array.
     */

    private boolean isEmptyArrayItemObject(DocumentNode n) {
        return (n.getType() == FieldType.OBJECT
                || n.getType() == FieldType.UNDEFINED)
                && n.getParent() != null
                && n.getParent().getType() == FieldType.ARRAY;
    }

    /**
     * Build the dotted path of the given node from its path nodes.
     * Nodes without a parent are left out, and so are objects that are elements of an array.
     */
    private String buildParentPath(DocumentNode item) {
        // Example: path nodes root, a, an object inside an array, and b, in that order, give
        // "a.b". The root has no parent, and the array element object is skipped.
        String path = "";
        List<DocumentNode> pathNodes = item.getPathNodes();
        for (DocumentNode node : pathNodes) {
            FieldType nodeType = node.getType();
            if (node.getParent() != null) {
                FieldType parentType = node.getParent().getType();
                // We ignore objects in arrays for the path (no index)
                if ((nodeType == FieldType.OBJECT) && (parentType == FieldType.ARRAY)) {
                    continue;
                }
                // always include this node
                path += node.getName() + ".";
            }
        }
        if (!path.isEmpty()) {
            // Drops the trailing dot; an empty path stays "".
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Walk this container depth-first and group the nested containers
     * by the dotted path of their parent. Every visited node gets an entry
     * for its parent path, but only containers are added to the lists.
     * Objects that are elements of an array are never added.
     *
     * @param skipEmptyContainers
     * true to leave out containers that have children
     * @return Map keyed by dotted parent path with lists of containers as values.
     */
    public Map groupFieldsByParent(boolean skipEmptyContainers) {
        // With skipEmptyContainers true, only empty containers are listed. In both cases objects
        // and undefined nodes that are array elements are never listed, although their children
        // are still visited.
        Map result = new HashMap<String, List<DocumentNode>>();
        LinkedList<DocumentNode> todo = new LinkedList<>();

        // prime the stack with our direct children
        for (DocumentNode child : getChildren()) {
            todo.addLast(child);
        }

        while (!todo.isEmpty()) {
            // pop takes from the front and children are pushed to the front in reverse, so the
            // walk is depth-first pre-order. Example: children [a, b], where a holds [a1, a2], are
            // visited as a, a1, a2, b.
            DocumentNode item = todo.pop();

            // build (or retrieve) the list for this items parent path
            String parentPath = buildParentPath(item.getParent());
            // An entry is created for every visited node, so the parents of leaves get a key even
            // when their list stays empty.
            List todoCol = (List) result.computeIfAbsent(parentPath, k -> new ArrayList());

            // Only Database nodes are listed and descended into; any other node only creates its
            // parent's map entry.
            if (item instanceof Database) {
                Database col = (Database) item;
                List<DocumentNode> colChildren = col.getChildren();

                if (!colChildren.isEmpty()) {
                    // nonempty containers: include this container only if we don't skipEmptyContainers
                    if (!skipEmptyContainers && !this.isEmptyArrayItemObject(item)) {
                        todoCol.add(col);
                    }
                } else if (!isEmptyArrayItemObject(item)) {
                    // empty containers: adds empty array/object
                    todoCol.add(col);
                }

                // Descend into the children, keeping their order
                for (int i = colChildren.size() - 1; i >= 0; i--) {
                    todo.addFirst(colChildren.get(i));
                }
            }
        }

        return result;
    }

    /**
     * Returns a depth-first pre-order list of every non-container node and every empty container.
     * With includeEmptyContainers false it also holds every non-empty container, placed ahead of
     * its children. Objects or undefined nodes that are array elements are listed in neither case,
     * but their children are.
     */
    public List collectLeaves(boolean includeEmptyContainers) {
        List out = new ArrayList<>();
        LinkedList<DocumentNode> todo = new LinkedList<>();

        for (DocumentNode child : getChildren()) {
            todo.addLast(child);
        }

        while (!todo.isEmpty()) {
            DocumentNode item = todo.pop();

            // Database and ArrayField are handled alike, except that an ArrayField's children come
            // from getElements.
            if (item instanceof Database) {
                Database col = (Database) item;
                List<DocumentNode> colChildren = col.getChildren();

                if (!colChildren.isEmpty()) {
                    // nonempty containers: include this container only if the flag is false
                    if (!includeEmptyContainers && !this.isEmptyArrayItemObject(item)) {
                        out.add(col);
                    }
                } else if (!isEmptyArrayItemObject(item)) {
                    // empty containers: adds empty array/object
                    out.add(col);
                }

                // Descend into the children, keeping their order
                for (int i = colChildren.size() - 1; i >= 0; i--) {
                    todo.addFirst(colChildren.get(i));
                }
            } else if (item instanceof ArrayField) {
                ArrayField col = (ArrayField) item;
                List<DocumentNode> colChildren = col.getElements();

                if (!colChildren.isEmpty()) {
                    // nonempty containers: include this container only if the flag is false
                    if (!includeEmptyContainers && !this.isEmptyArrayItemObject(item)) {
                        out.add(col);
                    }
                } else if (!isEmptyArrayItemObject(item)) {
                    // empty containers: adds empty array/object
                    out.add(col);
                }

                // Descend into the children, keeping their order
                for (int i = colChildren.size() - 1; i >= 0; i--) {
                    todo.addFirst(colChildren.get(i));
                }
            } else {
                // Anything that is neither a Database nor an ArrayField counts as a leaf and is
                // always kept.
                out.add(item);
            }
        }

        return out;
    }

    /**
     * Like collectLeaves, but does not descend into the children of
     * arrays or of containers of undefined or unknown type.
     *
     * @param includeEmptyContainers true to leave out containers that have children
     * @return a newly allocated list of leaf nodes and containers
     */
    public List collectLeavesSkippingArrays(boolean includeEmptyContainers) {
        List out = new ArrayList<>();
        LinkedList<DocumentNode> todo = new LinkedList<>();

        // prime the stack with our direct children
        for (DocumentNode child : getChildren()) {
            todo.addLast(child);
        }

        while (!todo.isEmpty()) {
            DocumentNode item = todo.pop();

            // The descent test below uses the node's type. A Database typed ARRAY, UNDEFINED or
            // UNKNOWN is still listed by the rules above, but its children are not visited.
            if (item instanceof Database) {
                Database col = (Database) item;
                List<DocumentNode> colChildren = col.getChildren();

                if (!colChildren.isEmpty()) {
                    // nonempty containers: include this container only if the flag is false
                    if (!includeEmptyContainers && !this.isEmptyArrayItemObject(item)) {
                        out.add(col);
                    }
                } else if (!isEmptyArrayItemObject(item)) {
                    // empty containers: adds empty array/object
                    out.add(col);
                }

                // Descend only into containers that are not arrays, undefined or unknown
                if (!FieldType.ARRAY.equals(item.getType())
                        && !FieldType.UNDEFINED.equals(item.getType())
                        && !FieldType.UNKNOWN.equals(item.getType())) {
                    for (int i = colChildren.size() - 1; i >= 0; i--) {
                        todo.addFirst(colChildren.get(i));
                    }
                }
            } else if (item instanceof ArrayField) {
                // An ArrayField typed ARRAY is still listed by the rules below, but its elements
                // are never visited.
                ArrayField col = (ArrayField) item;
                List<DocumentNode> colChildren = col.getElements();

                if (!colChildren.isEmpty()) {
                    // nonempty containers: include this container only if the flag is false
                    if (!includeEmptyContainers && !this.isEmptyArrayItemObject(item)) {
                        out.add(col);
                    }
                } else if (!isEmptyArrayItemObject(item)) {
                    // empty containers: adds empty array/object
                    out.add(col);
                }

                // Descend only into containers that are not arrays, undefined or unknown
                if (!FieldType.ARRAY.equals(item.getType())
                        && !FieldType.UNDEFINED.equals(item.getType())
                        && !FieldType.UNKNOWN.equals(item.getType())) {
                    for (int i = colChildren.size() - 1; i >= 0; i--) {
                        todo.addFirst(colChildren.get(i));
                    }
                }
            } else {
                out.add(item);
            }
        }

        return out;
    }

    /**
     * Recursively find all children of the given type (e.g. BINARY)
     * and return them in a flat List.
     */
    public List findByType(FieldType type) {
        // 1) Pick up any direct children of the right type
        List out = getChildren().stream()
                .filter(ch -> ch.getType() == type)
                .collect(Collectors.toList());

        // 2) Recurse into every ContainerElement child
        List<ContainerElement> subDocs = getChildren().stream()
                .filter(ch -> ch instanceof ContainerElement)
                .map(ch -> (ContainerElement) ch)
                .collect(Collectors.toList());
        // Results list direct matches first, then each sub-container's matches in child order, so
        // the list is not in document order. A matching container is listed and its matching
        // descendants are listed too.
        for (ContainerElement doc : subDocs) {
            // addAll will flatten both leafs & deeper levels
            out.addAll(doc.findByType(type));
        }

        return out;
    }




    /**
     * Returns `true` only if the other container has as many children
     * as this one and each child has a counterpart of the same name in it;
     * nested containers are compared recursively, other nodes by value.
     *
     * @param other  the document to compare against.
     * @return  `true` if all children match, otherwise `false`.
     */
    public boolean isStructurallyEqual(ContainerElement other) {
        // Children are matched by name, not by position, so differences in order are ignored.
        if (other == null) return false;
        Collection<DocumentNode> left  = this.getChildren();
        Collection<DocumentNode> right = other.getChildren();
        if (left.size() != right.size()) return false;
        for (DocumentNode child : left) {
            // With repeated names, every left child of that name is compared against the same
            // counterpart returned by getChild.
            DocumentNode counterpart = other.getChild(child.getName());
            if (counterpart == null) return false;

            // Only this side's kind decides the branch: a leaf child facing a container
            // counterpart goes to valueEquals.
            if (child instanceof ContainerElement) {
                if (!(counterpart instanceof ContainerElement)) return false;
                ContainerElement cSub = (ContainerElement) child;
                ContainerElement oSub = (ContainerElement) counterpart;
                if (!cSub.isStructurallyEqual(oSub)) return false;
            } else {
                if (!child.valueEquals(counterpart)) return false;
            }
        }
        return true;
    }


}
