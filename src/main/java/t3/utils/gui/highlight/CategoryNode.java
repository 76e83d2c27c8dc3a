/*
 * Tree node tying a preferences category to its page, with links down to its children and up to
 * its parent.
 */
package t3.utils.gui.highlight;

import java.util.Collections;
import java.util.List;

import t3.utils.gui.preferences.PreferencePageBase;

public class CategoryNode {
	private Category category;
	private CategoryNode parent;
	private List children;
	private PreferencePageBase page;
	
	public CategoryNode(Category category, PreferencePageBase page) {
		this(category, page, Collections.emptyList());
	}
	
	/**
	 * Sets each child's parent to this node and keeps the given list itself, not a copy, so later
	 * changes to that list show through getChildren.
	 */
	public CategoryNode(Category category, PreferencePageBase page, List children) {
		this.category = category;
		this.page = page;
		this.parent = null;
		for (CategoryNode child : (List<CategoryNode>) children) {
			child.setParent(this);
		}
		this.children = children;
    }
	
	public Category getCategory() { return category; }
	
	public String getName() { return category.getCategoryName(); };
	
	public String getDisplayString() { return category.getDisplayString(); };
	
	public PreferencePageBase getPage() { return page; }
	
	/**
	 * False for a null list as well as an empty one.
	 */
	public boolean hasChildren() { return children != null && !children.isEmpty(); }
	
	public List getChildren() { return children; }
	
	public boolean hasParent() { return parent != null; }
	
	public CategoryNode getParent() { return parent; }
	
	public void setParent(CategoryNode parent) { this.parent = parent; }

}
