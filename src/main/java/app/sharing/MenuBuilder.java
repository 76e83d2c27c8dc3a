package app.sharing;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import t3.utils.gui.icons.IconName;

/**
 * Base type for the resource tree nodes.
 */
public abstract class MenuBuilder<T, U> {
	private MenuBuilder parent;
	
	protected MenuBuilder(MenuBuilder parent) {
		this.parent = parent;
	}
	
	public MenuBuilder getParent() {
		return parent;
	}
	
	/**
	 * A null adopted parent falls back to the given fallback. If both are null, this node ends up
	 * with no parent.
	 */
	protected void adoptParent(MenuBuilder adopted, MenuBuilder fallback) {
		this.parent = adopted == null ? fallback : adopted;
	}
	
	/**
	 * Updates this node content.
	 */
	abstract void reload();
	
	/**
	 * Returns the display name
	 * 
	 * @return the display name
	 */
	public abstract String getName();
	
	/**
	 * Retrieves the icon
	 * 
	 * @return the icon
	 */
	public abstract IconName getIcon();

	/**
	 * Returns whether the children of this node are already loaded
	 * 
	 * @return {@code true} if this node children are already loaded
	 */
	public abstract boolean hasChildrenLoaded();

	/**
	 * Returns the element children.
	 * 
	 * @return the child elements
	 */
	public abstract Collection<MenuBuilder> getChildren();
	
	/**
	 * Indicates whether the node is editable
	 * 
	 * @return {@code true} if the node is editable
	 */
	public abstract boolean isEditable();
	
	/**
	 * Indicates whether the node may be selected
	 * 
	 * @return {@code true} if the node may be selected
	 */
	public boolean isSelectable() {
		return true;
	}
	
	/**
	 * Indicates whether the node must be rendered as greyed-out
	 * 
	 * @return {@code true} if the node is disabled
	 */
	public boolean isDisabled() {
		return false;
	}
	
	/**
	 * Indicates whether the {@code other} item represents the same tree item
	 * 
	 * @param other the other tree item
	 * @return {@code true} if the other item represents the same tree item
	 */
	boolean isSameItem(MenuBuilder other) {
		// Two items match when their icons are equal and their names are equal ignoring case and
		// surrounding blanks. A null name counts as empty, so " Reports " with the same icon
		// matches "reports".
		final boolean iconsEquals = Objects.equals(getIcon(), other.getIcon()); 
		final boolean namesEquals = Strings.nullToEmpty(getName()).trim().equalsIgnoreCase(
				Strings.nullToEmpty(other.getName()).trim());
		return iconsEquals && namesEquals;
	}

	/**
	 * Indicates whether the node still stands for an existing item; nodes that hold no resource
	 * always do.
	 */
	public boolean isValid() {
		return true;
	}

	public boolean isRoot() {
		return getParent() == null || getParent().isRoot();
	}

	/**
	 * Retrieve the root node of this menu builder.
	 * 
	 * @return the root node
	 */
	public MenuBuilder getRootNode() {
		// The recursion is as deep as the node; the topmost node with a null parent is returned.
		final MenuBuilder parentNode = getParent();
		return parentNode == null ? this : parentNode.getRootNode();
	}
	
	/**
	 * Indicates whether the node is one of the user's local items rather than a shared one
	 * 
	 * @return {@code true} if the node is under the local node
	 */
	public boolean isLocal() {
		return findFolderAncestor() instanceof LocalNode;
	}

	/**
	 * Retrieves the current folder containing this item or {@code null} if not in a folder
	 * 
	 * @return the parent folder if any
	 */
	BookmarkableItem findFolderAncestor() {
		// A BookmarkableItem counts as its own folder ancestor, so this returns the node itself
		// before looking at parents.
		MenuBuilder node = this;
		if (node instanceof BookmarkableItem) {
			return ((BookmarkableItem) node);
		}
		
		node = getParent();
		if (node instanceof BookmarkableItem) {
			return (BookmarkableItem) node;
		}
		// Returns null once the parent chain ends without a BookmarkableItem.
		return node == null ? null : node.findFolderAncestor();
	}
	
	/**
	 * The first matching instanceof wins, so a subclass must be tested before its superclass.
	 * QueryNode is tested before QueryKeys and so reaches visitQuery, not visitQueryKeys. A node
	 * matching no branch gets no visitor call.
	 */
	public void accept(NodeVisitor visitor) {
		if (this instanceof LocalNode) {
			visitor.visitLocal((LocalNode) this);
		} else if (this instanceof DataSourceNode) {
			visitor.visitDataSource((DataSourceNode) this);
		} else if (this instanceof FolderItem) {
			visitor.visitFolder((FolderItem) this);
		} else if (this instanceof SqlFolderItem) {
			visitor.visitSqlFolder((SqlFolderItem) this);
		} else if (this instanceof PlaceholderNode) {
			visitor.visitPlaceholder((PlaceholderNode) this);
		} else if (this instanceof BookmarkGroup) {
			visitor.visitBookmarkGroup((BookmarkGroup) this);
		} else if (this instanceof ConnectionNode) {
			visitor.visitConnection((ConnectionNode) this);
		} else if (this instanceof DefaultingNodeFuture) {
			visitor.visitFuture((DefaultingNodeFuture) this);
		} else if (this instanceof FolderItemNode) {
			visitor.visitFolderItem((FolderItemNode) this);
		} else if (this instanceof QueryNode) {
			visitor.visitQuery((QueryNode) this);
		} else if (this instanceof InvitationNode) {
			visitor.visitInvitation((InvitationNode) this);
		} else if (this instanceof QuickShareRequestsFolder) {
			visitor.visitQuickShare((QuickShareRequestsFolder) this);
		} else if (this instanceof SharedFolderInvitesGroup) {
			visitor.visitSharedInvites((SharedFolderInvitesGroup) this);
		} else if (this instanceof QueryKeys) {
			visitor.visitQueryKeys((QueryKeys) this);
		} else if (this instanceof OverflowItem) {
			visitor.visitOverflow((OverflowItem) this);
		}
	}
}
