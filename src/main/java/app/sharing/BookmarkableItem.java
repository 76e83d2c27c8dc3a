/*
 * A tree group that owns the per-kind resource containers (connections, SQL connections, tasks,
 * bookmarks) and rebuilds them on reload. With no kind it holds every container, the task one only
 * when the shareable-tasks flag is on; with a kind it holds only the matching container. The
 * getters and nodeFor return the container fields set by reload, so they are null until a reload
 * has created that container. hasChildrenLoaded delegates to the single container when a kind is
 * set.
 */
package app.sharing;

import java.util.function.Consumer;

import t3.items.ItemKind;
import app.utils.FeatureFlags;

public abstract class BookmarkableItem<T, U> extends TreeGroupNode {
	private FolderItem folderItem;
	private SqlFolderItem sqlFolderItem;
	private PlaceholderNode placeholderNode;
	private BookmarkGroup bookmarkGroup;
	
	private final ItemKind kind;
	
	public BookmarkableItem(String name, ItemKind kind) {
		super(name);
		this.kind = kind;
	}
	
	@Override
	public void reload() {
		// Children are rebuilt under the children lock so that code synchronizing on it does not
		// see a partly filled list; each new container is then reloaded to fill its own entries.
		if (this.kind == null) {
			synchronized(children) {
				children.clear();
				children.add(folderItem = new FolderItem(this));
				children.add(sqlFolderItem = new SqlFolderItem(this));
				if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
					children.add(placeholderNode = new PlaceholderNode(this));
				}
				children.add(bookmarkGroup = new BookmarkGroup(this));
				children.forEach((Consumer<MenuBuilder>) MenuBuilder::reload);
			}
		} else {
			synchronized(children) {
				children.clear();
				
				// A kind without a case here leaves the group with no children.
				switch (this.kind) {
					case MONGODB_CONNECTION -> children.add(folderItem = new FolderItem(this));
					case SQL_CONNECTION -> children.add(sqlFolderItem = new SqlFolderItem(this));
					case BOOKMARK -> children.add(bookmarkGroup = new BookmarkGroup(this));
					case TASK -> children.add(placeholderNode = new PlaceholderNode(this));
				}
				
				children.forEach((Consumer<MenuBuilder>) MenuBuilder::reload);
			}
		}
	}

	public FolderItem getFolderItem() {
		return this.folderItem;
	}

	public SqlFolderItem getSqlFolderItem() {
		return this.sqlFolderItem;
	}

	public PlaceholderNode getPlaceholderNode() {
		return this.placeholderNode;
	}

	public BookmarkGroup getBookmarkGroup() {
		return this.bookmarkGroup;
	}

	public ContainerNode nodeFor(ItemKind itemKind) {
		if (itemKind == null) {
			return null;
		}
		return switch (itemKind) {
			case MONGODB_CONNECTION -> getFolderItem();
			case SQL_CONNECTION -> getSqlFolderItem();
			case BOOKMARK -> getBookmarkGroup();
			case TASK -> getPlaceholderNode();
			default -> null;
		};
	}

	@Override
	public boolean hasChildrenLoaded() {
		// With no kind the group itself reports loaded; with a kind it is loaded only once its
		// container exists and reports its own children loaded.
		if (this.kind != null) {
			ContainerNode node = nodeFor(this.kind);
			return node != null && node.hasChildrenLoaded();
		}

		return true;
	}
}
