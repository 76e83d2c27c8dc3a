package app.utils.connman;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.sharing.BookmarkableItem;
import app.sharing.QueryKeys;
import app.sharing.TreeModel;
import t3.items.ItemKind;

/**
 * The tree of saved MongoDB connections and folders inside the connection manager window, with the
 * hooks the window needs for selection, expansion, colours and the context menu.
 */
public class ConnectionTreeView extends AbstractConnectionTree {

    private final Set<String> expandedIds = new HashSet<>();
    private Consumer<Menu> menuListener;

    public ConnectionTreeView(Composite parent) {
        super(parent, false, ItemKind.MONGODB_CONNECTION);
    }

    /** For a tree of another kind of connection, such as the SQL connection manager's. */
    protected ConnectionTreeView(Composite parent, ItemKind itemKind) {
        super(parent, false, itemKind);
    }

    @Override
    public CollectionNames toConnection(BookmarkableItem instance) {
        return ConnectionManager.getInstance().connectionTree.resourceFor(instance);
    }

    public TreeModel getContentProvider() {
        return contentProvider;
    }

    /** Shows a newly created item: the tree is reloaded and the item selected once it is in. */
    public void addItem(CollectionNames item) {
        reloadContent();
        getLoadFuture().thenRun(() -> getDisplay().asyncExec(() -> selectConnection(item)));
    }

    public void update(CollectionNames item) {
        refreshViewer();
    }

    public void select(Set<UUID> ids) {
        getConnectionSet().selectAndReveal(ids.stream().map(UUID::toString).collect(Collectors.toSet()));
    }

    /** The ids of the expanded folders, kept as strings whether given as UUIDs or strings. */
    public void setExpandedIds(Set<?> ids) {
        expandedIds.clear();
        ids.forEach(id -> expandedIds.add(id.toString()));
    }

    public Set<String> getExpandedIds() {
        return Arrays.stream(getViewer().getExpandedElements())
                .filter(QueryKeys.class::isInstance)
                .map(e -> ((QueryKeys) e).getId())
                .collect(Collectors.toSet());
    }

    /** Expands the tree items whose ids were given to setExpandedIds. */
    public void applyExpanded() {
        Object[] elements = getConnectionSet().getElements(getViewer().getInput());
        expand(Arrays.asList(elements));
    }

    private void expand(List<Object> elements) {
        for (Object element : elements) {
            if (element instanceof QueryKeys node && expandedIds.contains(node.getId())) {
                getViewer().setExpandedState(element, true);
                expand(Arrays.asList(getConnectionSet().getChildren(element)));
            }
        }
    }

    public void setColumnWidths(Map<String, Integer> widths) {
        applyColumnWidths(widths);
    }

    public void onMenuShow(Consumer<Menu> listener) {
        this.menuListener = listener;
    }

    /** Lets the window fill the context menu; called as the menu is about to show. */
    void fireMenuShow(Menu menu) {
        if (menuListener != null) {
            menuListener.accept(menu);
        }
    }

    /** The decoration the connection filters give an item, its block message, is the item's tooltip. */
    public void setDecorationProvider(Function<Object, Object> decorationProvider) {
        setTooltipProvider(record -> (String) decorationProvider.apply(record));
    }
}
