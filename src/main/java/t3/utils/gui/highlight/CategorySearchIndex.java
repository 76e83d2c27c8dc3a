/*
 * Holds the root category nodes and a map from string keys to sets of nodes. find walks the tree
 * breadth-first from the roots looking for a category; search returns every node filed under any
 * key that contains the query. Keys are kept up to date through addToIndex and removeFromIndex.
 */
package t3.utils.gui.highlight;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategorySearchIndex {
    private Map index = new HashMap<String, Set<CategoryNode>>();
    private Set roots;
    
    public CategorySearchIndex(Set roots) {
        this.roots = roots;
    }
    
    /**
     * Returns the first node, in breadth-first order, whose category equals the argument, or null
     * when none does.
     */
    public CategoryNode find(Category category) {
        Deque queue = new ArrayDeque<CategoryNode>(this.roots);
        
        while (!queue.isEmpty()) {
            CategoryNode current = (CategoryNode) queue.pop();
            if (current.getCategory().equals(category)) {
                return current;
            }
            
            boolean hasChildren = current.hasChildren();
            if (hasChildren) {
                List children = current.getChildren();
                queue.addAll(children);
            }
        }
        
        return null;
    }
    
    public Set<CategoryNode> getRoots() {
        return roots;
    }
    
    /**
     * Files the node under each key; repeating a key or node adds nothing, since each key holds a
     * HashSet.
     */
    public void addToIndex(CategoryNode value, String... keys) {
        for (String key : keys) {
            if (index.containsKey(key)) {
                ((Set) index.get(key)).add(value);
            } else {
                Set nodeSet = new HashSet<CategoryNode>();
                nodeSet.add(value);
                index.put(key, nodeSet);
            }
        }
    }
    
    /**
     * Keys not present are ignored, and a key whose set becomes empty is removed from the map.
     */
    public void removeFromIndex(CategoryNode value, String... keys) {
        for (String key : keys) {
            if (index.containsKey(key)) {
                Set nodeSet = (Set) index.get(key);
                nodeSet.remove(value);
                if (nodeSet.isEmpty()) {
                    index.remove(key);
                }
            }
        }
    }
    
    /**
     * Only the query is lower-cased, so keys must be stored lower-case to match; "net" matches a
     * key "network", and an empty query matches every key.
     */
    public Set search(String text) {
        Set results = new HashSet<CategoryNode>();
        
        for (String key : (Set<String>) index.keySet()) {
            if (key.contains(text.toLowerCase())) {
                results.addAll((Collection) index.get(key));
            }
        }
        
        return results;
    }
}
