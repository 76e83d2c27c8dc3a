/*
 * Filters the tree by the text of the filter control while that control is visible. Each
 * getElements call clears the per-pass state and records, for each leaf whose name matches, the
 * chain from that leaf up to the root. getChildren then keeps, at each level, matching nodes,
 * nodes on a recorded chain and children of matched nodes that have children. The last of the two
 * setters called decides the filter control.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.TabOpener;
import t3.items.ItemKind;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.PlaceholderTextField;

/**
 * Tree content provider whose children are filtered by the text of the attached filter control.
 */
public class OwnerPanel extends TreeModel {
	
	/**
	 * Maps each matching leaf to its nodes from the leaf up to the root, rebuilt on each
	 * getElements call.
	 */
	private final HashMap matchChains = new HashMap();
	private final Set matchesWithChildren = new HashSet();
	protected final Set visibleItems = new HashSet();
	
	protected ControlHandle filterControl;
	
	public OwnerPanel(TabOpener tabOpener, TreeViewer treeViewer, ItemKind kind) {
		super(tabOpener, treeViewer, kind);
	}

	public void setFindReplaceFilter(FindReplaceBar findReplaceFilterBar) {
		filterControl = new ControlWrapper(this, findReplaceFilterBar);
	}
	
	public void setTextFilter(PlaceholderTextField queryFilterBox) {
		filterControl = new TextFilterControl(this, queryFilterBox);
	}

	/** The elements that the viewer shows expanded just now. */
	public Set<Object> getExpandedElements() {
		return new HashSet<>(Arrays.asList(viewer.getExpandedElements()));
	}

	@Override
	public Object[] getElements(Object inputElement) {
		visibleItems.clear();
		matchesWithChildren.clear();
		
		// Chains are built here, once per pass, before the getChildren calls of the pass read
		// them.
		if (filterControl != null && filterControl.isVisible()) {
			collectMatchChains();
		}
		return super.getElements(inputElement);
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] toReturn = super.getChildren(parentElement);

		return (filterControl != null && filterControl.isVisible()) ? filterChildren(toReturn) : toReturn;
	}

	private Object[] filterChildren(Object[] original) {
		Object[] toReturn;

		// Elements that are not MenuBuilder nodes are dropped while filtering.
		var candidates = Arrays.stream(original)
							   .filter(MenuBuilder.class::isInstance)
							   .map(MenuBuilder.class::cast)
							   .toList();
		
		var candidateMatches = candidates.stream()
				 						 .filter(node -> StringUtils.containsIgnoreCase(node.getName(), filterControl.getTitle()))
				 						 .toList();
		
		// Gathers the matches of every level since the last getElements call, so that the children
		// of a matched folder, asked for later, still find their parent here.
		matchesWithChildren.addAll(candidateMatches.stream().filter(i -> !i.getChildren().isEmpty()).toList());

		var otherNodes = candidates.stream()
								   .filter(node -> !StringUtils.containsIgnoreCase(node.getName(), filterControl.getTitle()))
								   .toList();

		// With filter "orders", a folder "Prod" above a leaf "orders" stays through the chain, and
		// every child of a matching folder "orders-archive" stays too, whatever its name.
		var finalRelevants = otherNodes.stream()
									   .filter(node -> this.isInChain(node) || matchesWithChildren.stream()
								     																					    .anyMatch(m -> Objects.equals(m, node.getParent())))
									   .toList();

		// Matches come first, then the kept non-matches, so the order can differ from the
		// unfiltered one.
		toReturn = ArrayUtils.addAll(candidateMatches.toArray(), finalRelevants.toArray());
		visibleItems.addAll(Arrays.asList(toReturn));
		
		return toReturn;
	}
	
	private boolean isInChain(MenuBuilder node) {
		var found = false;
		
		for (var key : matchChains.keySet()) {
			found = ((List) matchChains.get(key)).stream().anyMatch(m -> Objects.equals(node, m));			
			if (found) {
				break;
			}
		}
		return found;
	}
	
	/*
	 * Collects the leaf nodes below the roots and, for each leaf whose name matches the filter,
	 * records the chain of the leaf and its parents.
	 */
	private void collectMatchChains() {
		
		// Depth-first walk from the roots; a node with no children counts as a leaf, so an empty
		// folder is tested as a leaf too.
		var roots = new Stack();
		roots.addAll(getRootNodes());
		
		var endNodes = new HashSet<MenuBuilder>();
		while(!roots.isEmpty()) {
			var tmp = (MenuBuilder) roots.pop();
			if (tmp.getChildren().isEmpty()) {
				endNodes.add(tmp);
			} else {
				roots.addAll(tmp.getChildren());
			}
		}
		
		matchChains.clear();
		
		for (var node : endNodes) {
			if (filterControl.isVisible() && StringUtils.containsIgnoreCase(node.getName(), filterControl.getTitle())) {
				var chain = chainOf(node);
				matchChains.put(node, chain);
			}
		}
	}
	
	/**
	 * The chain starts with the node itself and ends at the node whose parent is null.
	 */
	public List chainOf(MenuBuilder node) {
		var transient_ = new ArrayList();
		
		while (node != null) {
			transient_.add(node);
			node = node.getParent();
		}
	
		return transient_;
	}

}
