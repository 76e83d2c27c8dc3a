/*
 * Content provider on top of OwnerPanel that records each child list the tree viewer fetches,
 * shows a match count beside the search field and keeps the tree's expansion across a search.
 * Every hasChildren query refreshes the count. The first query with the filter control visible
 * snapshots the expanded elements and expands everything. The first query after the filter hides
 * re-applies that snapshot. Selection helpers look up ConnectionItem elements by id among all
 * loaded children.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.TabOpener;
import t3.items.ItemKind;
import app.sharing.ConnectionItem;
import app.sharing.LocalNode;
import app.sharing.OwnerPanel;
import app.sharing.MenuBuilder;
import app.utils.gui.PlaceholderTextField;
import t3.utils.widgets.WidgetUtils;

public class ExpandStateProvider extends OwnerPanel {
   /**
    * Children fetched since the last getElements call, kept in fetch order, which selectFirstMatch
    * relies on to pick the earliest one.
    */
   private final Set<Object> collectedItems = Collections.synchronizedSet(new LinkedHashSet<>());
   private Set<Object> cachedMatches;
   /**
    * False while a search is active, meaning cachedMatches holds the expansion to restore when it
    * ends.
    */
   private boolean liveMatches = true;
   private final Label matchCountLabel;

   public ExpandStateProvider(TreeViewer viewer, PlaceholderTextField searchText, Label matchCountLabel, ItemKind itemKind) {
      super(TabOpener.getCurrent(), viewer, itemKind);
      setTextFilter(searchText);
      this.matchCountLabel = matchCountLabel;
   }

   /**
    * During a search this returns the saved expansion, not the fully expanded search view, so
    * callers never save the expanded-for-search state.
    */
   public Set<Object> getMatches() {
      return liveMatches ? getExpandedElements() : cachedMatches;
   }

   private Stream<ConnectionItem> filterTracked(Collection<Object> items) {
      return items.stream().filter(ConnectionItem.class::isInstance).map(ConnectionItem.class::cast);
   }

   private Stream<ConnectionItem> trackedStream() {
      return filterTracked(collectedItems);
   }

   /** The loaded items with these ids, also those under a folder the viewer has not opened yet. */
   private Object[] matchingElements(Collection<Object> matches) {
      return filterTracked((Collection<Object>) collectAllChildren()).filter(item -> matches.contains(item.getId())).toArray();
   }

   /**
    * Falls back to the first LocalNode among the root nodes when no ConnectionItem was collected,
    * and selects nothing if neither exists.
    */
   public void selectFirstMatch() {
      trackedStream()
            .findFirst()
            .map(MenuBuilder.class::cast)
            .or(() -> getRootNodes().stream().filter(LocalNode.class::isInstance).findFirst())
            .ifPresent(item -> viewer.setSelection(new StructuredSelection(item)));
   }

   public void selectAndReveal(Collection<Object> matches) {
      List<Object> matchingElements = Arrays.stream(matchingElements(matches)).toList();
      viewer.setSelection(new StructuredSelection(matchingElements));
      matchingElements.forEach(viewer::reveal);
   }

   // Saves the expansion state while a search is active and restores it once the search ends
   private int updateMatchCount() {
      if (!filterControl.isVisible()) {
         if (!liveMatches) {
            setExpanded(cachedMatches);
         }
         liveMatches = true;
         return collectedItems.size();
      } else {
         // Only the first call with the filter visible snapshots and expands, so later calls can't
         // overwrite the snapshot with the fully expanded tree.
         if (liveMatches) {
            cachedMatches = getExpandedElements();
            liveMatches = false;
            expandAllAsync();
         }
         return visibleItems.size();
      }
   }

   /** Selects the loaded items whose data is one of these ids, without scrolling to them. */
   public void selectIds(Set ids) {
      viewer.setSelection(new StructuredSelection(matchingElements(ids)));
   }

   /** Restores matches taken from getMatches, while a search runs or after it. */
   public void setSelectedIds(Set matches) {
      // During a search the ids replace the snapshot, so they take effect when the search ends
      // rather than being buried under the full expansion.
      if (liveMatches) {
         setExpanded(matches);
      } else {
         cachedMatches = matches;
      }
   }

   @Override
   public Object[] getElements(Object inputElement) {
      // A root fetch starts a new pass over the tree, so children collected in the previous pass
      // are dropped first.
      collectedItems.clear();
      return super.getElements(inputElement);
   }

   @Override
   public Object[] getChildren(Object parentElement) {
      var children = super.getChildren(parentElement);
      collectedItems.addAll(Arrays.stream(children).toList());
      return children;
   }

   @Override
   public boolean hasChildren(Object element) {
      if (!WidgetUtils.isDisposed(matchCountLabel)) {
         filterControl.setRedrawEnabled(false);
         matchCountLabel.setRedraw(false);
         var matchCount = updateMatchCount();
         // One match reads "1 match"; zero or several read, for example, "3 matches". Redraw is
         // paused around the text and layout change.
         matchCountLabel.setText(matchCount + (matchCount == 1 ? " match" : " matches"));
         matchCountLabel.getParent().layout(true, true);
         matchCountLabel.setRedraw(true);
         filterControl.setRedrawEnabled(true);
      }
      return super.hasChildren(element);
   }
}
