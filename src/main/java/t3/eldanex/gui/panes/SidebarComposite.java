/*
 * Builds the application sidebar: a narrow actions bar with vertical tabs and a collapse button,
 * beside a vertical split with the connection tree on top and a page area below that holds the My
 * resources and Operations panes. While expanded, the resources and operations tabs toggle their
 * pane in the page area. While collapsed, each of the three tabs opens its content in a
 * FloatingPanelWindow and unmarks itself when that window closes. hidePanel stores the split
 * weights in the pane it hides and showPanel restores them, so a pane reopens at its last split.
 * The collapsed flag drives painting and tab behaviour, and redraw runs after each change to it.
 */
package t3.eldanex.gui.panes;

import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;

import eldanex.gui.ConnectionTreeView;
import eldanex.gui.TabOpener;
import app.sharing.TeamSharingPanel;
import app.utils.FeatureFlags;
import app.utils.Platform;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import app.utils.uuid.AppSettings;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.views.ResourceViewFactory;
import t3.utils.tasks.viewer.ResourceViewer;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SplitContainer;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

public class SidebarComposite extends Composite {
   /**
    * Owning window; its exiting and closing state gates each show, hide and create, and its
    * refreshLayout runs after most layout changes.
    */
   private TabOpener appWindow;
   /**
    * True while the split area is hidden; tabs then open floating windows instead of toggling
    * panes, and content borders are not painted.
    */
   private boolean collapsed;
   private Composite contentArea;
   /**
    * Vertical split with resourceArea above pageArea; maximizing resourceArea is how the page area
    * gets hidden.
    */
   private SplitContainer splitter;
   /**
    * Found among the splitter's children on the first resize after the window is ready, then
    * cached so its mouse-up listener is added only once.
    */
   private Sash sash;
   private Composite tabBar;
   ConnectionTreeView resourceView = null;
   private Composite resourceArea;
   /**
    * Parent of both panes; showPanel and hidePanel walk its children to set visibility and layout
    * exclusion.
    */
   private Composite pageArea;
   private Composite tabButtons;
   private MyResourcesPane resourcesPanel;
   private OperationsPane operationsPanel;
   private Composite reserveArea;
   private Composite reserveArea2;
   private SidebarTabBase connectionsTab;
   private SidebarTabBase operationsTab;
   private SidebarTabBase resourcesTab;
   private ToolbarButton collapseButton;
   private TeamSharingPanel sharingHandle;

   public SidebarComposite(Composite parent, TabOpener appWindow) {
      super(parent, 0);
      this.appWindow = appWindow;
      // On Linux the actions bar gets a width hint of 36 instead of 28.
      boolean collapsedActionsBar = Platform.isLinux();
      Composite sidebarArea = this;
      this.setLayout(GridLayoutBuilder.create().extendedMargins(8, 2, 8, 5).build());
      this.setLayoutData(GridDataBuilder.createCentered().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      this.contentArea = new Composite(sidebarArea, 0);
      this.contentArea.setLayout(GridLayoutBuilder.create().spacing(1, 1).margins(0, 0).numColumns(2).build());
      this.contentArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      // Borders are drawn only while expanded; when collapsed, just the actions bar is showing.
      this.contentArea.addPaintListener((ev) -> {
         if (!this.collapsed) {
            WidgetUtils.drawSides(ev.gc, this.contentArea, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, true, false, true);
         }

      });
      // The actions bar reads the state through this::isCollapsed rather than a copied value, so
      // it always sees the current flag.
      Composite actionsBar = new CollapsibleComposite(this.contentArea, this::isCollapsed, 0);
      actionsBar.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(1, 0, 1, 1).build());
      actionsBar.setLayoutData(GridDataBuilder.create().grab(false, true).hint(collapsedActionsBar ? 36 : 28, -1).build());
      this.tabBar = new TabBarComposite(sidebarArea, actionsBar, 0);
      this.tabBar.setLayout(GridLayoutBuilder.create().build());
      this.tabBar.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      this.tabBar.addPaintListener((ev) -> {
         if (!this.collapsed) {
            WidgetUtils.drawSides(ev.gc, this.tabBar, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, false, true);
         }

      });
      // The connections tab counts as active while the resource area exists and is visible. A
      // click acts only when collapsed: it floats the connection tree and clears the tab's mark
      // when the window closes.
      this.connectionsTab = new SidebarTab(this.tabBar, "Open connections", () -> !WidgetUtils.isNullOrDisposed(this.resourceArea) && this.resourceArea.isVisible(), () -> {
         if (this.collapsed) {
            // Unlike the other two tabs, this one takes the bottom margin from the sidebar's own
            // layout rather than from contentArea's.
            FloatingPanelWindow dialog = new FloatingPanelWindow(appWindow.getShell(), (Composite)TabOpener.getCurrent().getViewTree().getTreeControl(), actionsBar.getBounds(), ((GridLayout)this.getLayout()).marginBottom, () -> this.connectionsTab.setSelected(false));
            dialog.open();
         }

      });
      this.tabButtons = new Composite(actionsBar, 0);
      this.tabButtons.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
      this.tabButtons.setLayoutData(GridDataBuilder.create().build());
      // Tab buttons draw their border in both states, unlike contentArea and tabBar.
      this.tabButtons.addPaintListener((ev) -> WidgetUtils.drawSides(ev.gc, this.tabButtons, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, false, false, true));
      // Resources and operations tabs are active while their pane is visible. When expanded, a
      // click toggles the pane in the page area; when collapsed, it floats the pane's content
      // instead.
      this.resourcesTab = new SidebarTab(this.tabButtons, "My resources", () -> this.resourcesPanel.isVisible(), () -> {
         if (this.collapsed) {
            FloatingPanelWindow dialog = new FloatingPanelWindow(appWindow.getShell(), this.resourcesPanel.getContent(), actionsBar.getBounds(), ((GridLayout)this.contentArea.getLayout()).marginBottom, () -> this.resourcesTab.setSelected(false));
            dialog.open();
         } else {
            this.togglePanel(this.resourcesPanel);
         }

      });
      this.operationsTab = new SidebarTab(this.tabButtons, "Operations", () -> this.operationsPanel.isVisible(), () -> {
         if (this.collapsed) {
            FloatingPanelWindow dialog = new FloatingPanelWindow(appWindow.getShell(), this.operationsPanel.getContent(), actionsBar.getBounds(), ((GridLayout)this.contentArea.getLayout()).marginBottom, () -> this.operationsTab.setSelected(false));
            dialog.open();
         } else {
            this.togglePanel(this.operationsPanel);
         }

      });
      // One button both collapses and expands; expandSidebar and collapseSidebar swap its icon and
      // tooltip.
      this.collapseButton = new ToolbarButton(actionsBar, IconFactory.getImage(IconName.PrevPage), "Collapse sidebar", () -> {
         if (this.collapsed) {
            this.expandSidebar();
         } else {
            this.collapseSidebar();
         }

      });
      // The collapsed flag is passed to drawSides, so the button's border changes with the sidebar
      // state.
      this.collapseButton.addPaintListener((ev) -> WidgetUtils.drawSides(ev.gc, this.collapseButton, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), false, this.collapsed, false, true));
      actionsBar.setBackground(ThemeColors.getPanelBackground());
      // Children are added in order, resourceArea first and pageArea second, which is also the
      // order of each weights pair, e.g. {65, 35} gives the page area 35.
      this.splitter = new SplitContainer(this.contentArea, 0);
      this.splitter.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      this.splitter.setOrientation(SWT.VERTICAL);
      this.resourceArea = new Composite(this.splitter, 0);
      // The third margin value is 0 on Mac and 7 on other platforms.
      this.resourceArea.setLayout(GridLayoutBuilder.create().extendedMargins(0, 0, Platform.isMac() ? 0 : 7, 0).build());
      this.resourceArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
      ConnectionTreeView previousView = this.resourceView;
      this.resourceView = ConnectionTreeView.getInstance(this.resourceArea, appWindow);
      this.resourceView.getTreeControl().setLayoutData(GridDataBuilder.create().grab(true, true).build());
      // Tree resizes ask the window to refresh its layout so the surrounding areas follow.
      this.resourceView.getTreeControl().addListener(SWT.Resize, (event) -> appWindow.refreshLayout());
      this.pageArea = new Composite(this.splitter, 0);
      this.pageArea.setLayout(GridLayoutBuilder.create().build());
      this.pageArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      this.contentArea.layout(true, true);
      if (this.resourcesTab != null) {
         this.createResourcesPanel();
         // The saved expanded flag is read before the initial hide and written back afterwards, so
         // starting hidden leaves the saved preference unchanged. refreshTeamSharing(false) at the
         // end then shows the pane if sharing is on and the flag is set.
         boolean visible = AppSettings.getInstance().isMyResourcesPaneExpanded();
         this.hidePanel(this.resourcesPanel);
         AppSettings.getInstance().setMyResourcesPaneExpanded(visible);
      }

      if (this.operationsTab != null) {
         this.createOperationsPanel();
         // Both panes start hidden, which leaves the resource area maximized.
         this.hideOperationsPanel();
      }

      // On resize, keep enough room for the operations pane and pass the split weights to the visible resources pane
      this.pageArea.addListener(SWT.Resize, (ev) -> {
         // Nothing runs until the current window reports ready, so resizes during construction are
         // ignored.
         if (TabOpener.getCurrent() != null && TabOpener.getCurrent().isReady()) {
            if (this.sash == null) {
               Control[] children = this.splitter.getChildren();
               int count = children.length;

               for(int index = 0; index < count; ++index) {
                  Control child = children[index];
                  if (child instanceof Sash) {
                     Sash sash = (Sash)child;
                     this.sash = sash;
                     // When a sash drag ends, the splitter is laid out again so its children take
                     // the new split.
                     sash.addListener(SWT.MouseUp, (sashEvent) -> this.splitter.layout(true, true));
                     break;
                  }
               }
            }

            // Minimum page height is the tab buttons plus the collapse button plus the pane's
            // minimum plus 15 scaled pixels, e.g. 200 + 36 + 100 + 15 = 351.
            int minOperationsHeight = this.tabButtons.getClientArea().height + this.collapseButton.getClientArea().height + this.operationsPanel.getMinimumHeight() + WidgetUtils.scaled(15);
            // The non-zero splitter height also keeps the division below from dividing by zero.
            if (this.pageArea.getSize().y < minOperationsHeight && this.splitter.getClientArea().height > 0) {
               // Share of the splitter the page needs, rounded down by integer division. With a
               // minimum of 351 and a splitter of 1000, 351*100/1000 = 35 gives weights {65, 35}.
               // A minimum above the splitter height, say 1200 of 1000, gives 120, which is capped
               // to 100 and yields {0, 100}.
               int desiredPercentageForOps = minOperationsHeight * 100 / this.splitter.getClientArea().height;
               desiredPercentageForOps = Math.min(desiredPercentageForOps, 100);
               if (desiredPercentageForOps >= 0) {
                  this.splitter.setWeights(new int[]{100 - desiredPercentageForOps, desiredPercentageForOps});
               }
            }

            // Copies the current split to the visible My resources pane, so showPanel can restore
            // it later from the pane's weights.
            WidgetUtils.runSafely(this.pageArea, (Runnable)(() -> {
               Control[] children = this.pageArea.getChildren();
               int count = children.length;

               for(int index = 0; index < count; ++index) {
                  Control child = children[index];
                  if (child instanceof MyResourcesPane) {
                     MyResourcesPane myResourcesPanel = (MyResourcesPane)child;
                     if (myResourcesPanel.isVisible()) {
                        myResourcesPanel.setWeights(this.splitter.getWeights());
                     }
                  }
               }

            }));
         }
      });
      // Once all parts exist, refresh the tree, repaint the page area and apply the team-sharing
      // state to the resources tab and pane.
      this.resourceView.getViewer().refresh();
      this.pageArea.redraw();
      this.refreshTeamSharing(false);
   }

   /**
    * The resources tab is visible only while the TEAM_SHARING flag is on. With refreshResources
    * true, a visible pane is hidden when sharing is off, and the pane is shown whenever sharing is
    * on. With false, the pane is never hidden, and it is shown only if sharing is on and the saved
    * preference says expanded. A null or disposed pane skips the pane step.
    */
   public void refreshTeamSharing(boolean refreshResources) {
      boolean sharing = FeatureFlags.TEAM_SHARING.isEnabled();
      this.resourcesTab.setVisible(sharing);
      if (!WidgetUtils.isNullOrDisposed(this.resourcesPanel)) {
         boolean subPanelvisible = this.resourcesPanel.getVisible();
         if (refreshResources) {
            if (subPanelvisible && !sharing) {
               this.hidePanel(this.resourcesPanel);
            } else if (sharing) {
               this.showPanel(this.resourcesPanel);
            }
         } else if (sharing && AppSettings.getInstance().isMyResourcesPaneExpanded()) {
            this.showPanel(this.resourcesPanel);
         }
      }

   }

   public Composite getTabBar() {
      return this.tabBar;
   }

   /**
    * Re-shows the operations tab, includes it in layout again and creates a new pane in the page
    * area. Skipped while the window exits or once the splitter is disposed.
    */
   public void createOperationsPanel() {
      if (!this.appWindow.isExiting() && !this.splitter.isDisposed()) {
         this.operationsTab.setVisible(true);
         ((GridData)this.operationsTab.getLayoutData()).exclude = false;
         this.operationsPanel = new OperationsPane(this.pageArea, 0, this.appWindow);
         this.splitter.layout(true, true);
      }
   }

   /**
    * Moves operations into a tab-group combo field. If the pane's content is currently hosted in a
    * floating window, i.e. its parent is a PopupContent, that window is closed first. The sidebar
    * tab is then hidden and excluded from layout. A new operations view is built with the current
    * split weights, selected and laid out before the window refreshes.
    */
   void popOutOperations() {
      Composite popupContent = this.operationsPanel.getContent().getParent();
      if (popupContent instanceof PopupContent) {
         ((PopupContent)popupContent).getWindow().close();
      }

      this.operationsTab.setVisible(false);
      ((GridData)this.operationsTab.getLayoutData()).exclude = true;
      FocusableControl leftTopFocusable = this.appWindow.getTabGroup().createFocusable();
      ComboField cboOperations = this.appWindow.getTabGroup().createComboField(leftTopFocusable, false);
      cboOperations.setShowClose(true);
      cboOperations.setText("Operations");
      Control body = ResourceViewFactory.createOperationsView(leftTopFocusable, this.appWindow, this.getSplitWeights(), false);
      cboOperations.setControl(body);
      leftTopFocusable.setSelection(cboOperations);
      ((Composite)cboOperations.getControl()).layout();
      this.appWindow.applyLeafSelection(this.getShell());
      this.layout(true, true);
      this.appWindow.refreshLayout();
   }

   public OperationsPane getOperationsPanel() {
      return this.operationsPanel;
   }

   public TaskManager getOperationsState() {
      return this.operationsPanel.getController();
   }

   public ResourceViewer getOperationsView() {
      return this.operationsPanel.getViewer();
   }

   public Optional getOperationsOptional() {
      return this.operationsPanel.getSelected();
   }

   public Optional getResourceOptional() {
      return this.operationsPanel.getSecondarySelected();
   }

   /**
    * Boxes the splitter's int weights into a list, e.g. {65, 35} becomes [65, 35]; setSplitWeights
    * does the reverse.
    */
   public List getSplitWeights() {
      return Arrays.stream(this.splitter.getWeights()).boxed().collect(Collectors.toList());
   }

   /**
    * Ints.toArray unboxes each element, so a null entry throws NullPointerException.
    */
   public void setSplitWeights(List weights) {
      this.splitter.setWeights(Ints.toArray(weights));
   }

   public boolean isCollapsed() {
      return this.collapsed;
   }

   /**
    * While collapsed, a tab opens its pane in a floating window and stays marked until that window
    * closes; while expanded, the panes' visibility marks the tabs.
    */
   public boolean isActive() {
      return this.collapsed;
   }

   public void toggleCollapsed() {
      if (this.collapsed) {
         this.expandSidebar();
      } else {
         this.collapseSidebar();
      }

   }

   /**
    * Shows the splitter and clears its layout exclusion so the grid gives it space again. The flag
    * is cleared before the window's sash is restored and before redraw, so paint listeners see the
    * expanded state.
    */
   public void expandSidebar() {
      this.collapseButton.setImage(IconFactory.getImage(IconName.PrevPage));
      this.collapseButton.setToolTipText("Collapse sidebar");
      this.splitter.setVisible(true);
      ((GridData)this.splitter.getLayoutData()).exclude = !this.splitter.getVisible();
      this.collapsed = false;
      this.appWindow.restoreSashPosition();
      this.redraw();
      this.appWindow.refreshLayout();
   }

   /**
    * Hides the splitter and excludes it so the grid gives it no space. Layout runs before the flag
    * is set and redraw runs after, so the next paint skips the borders.
    */
   public void collapseSidebar() {
      this.collapseButton.setImage(IconFactory.getImage(IconName.NextPage));
      this.collapseButton.setToolTipText("Expand sidebar");
      this.splitter.setVisible(false);
      ((GridData)this.splitter.getLayoutData()).exclude = !this.splitter.getVisible();
      this.layout(true, true);
      this.collapsed = true;
      this.appWindow.hideSashPosition();
      this.redraw();
      this.appWindow.refreshLayout();
   }

   /**
    * The pane's current visibility alone decides whether it is hidden or shown.
    */
   public void togglePanel(AbstractPane pane) {
      if (pane.isVisible()) {
         this.hidePanel(pane);
      } else {
         this.showPanel(pane);
      }

   }

   public void hideOperationsPanel() {
      this.hidePanel(this.operationsPanel);
   }

   /**
    * Saves the splitter's current weights into the pane being hidden, once for each page child
    * that is not a MyResourcesPane, so showPanel can restore that split. Only the matching child
    * is hidden and excluded. The resource area is then maximized, which collapses the page area,
    * and the operations tab is made visible whichever pane was hidden. Does nothing while the
    * window exits or closes, or once the splitter is gone.
    */
   public void hidePanel(AbstractPane pane) {
      if (!this.appWindow.isExiting() && !this.appWindow.isClosing()) {
         if (!WidgetUtils.isNullOrDisposed(this.splitter)) {
            Control[] children = this.pageArea.getChildren();
            int count = children.length;

            for(int index = 0; index < count; ++index) {
               Control control = children[index];
               boolean isTarget = control.equals(pane);
               if (!(control instanceof MyResourcesPane)) {
                  pane.setWeights(this.splitter.getWeights());
               }

               if (isTarget) {
                  control.setVisible(false);
                  ((GridData)control.getLayoutData()).exclude = true;
               }
            }

            this.operationsTab.setVisible(true);
            this.splitter.setMaximizedControl(this.resourceArea);
            // Redraw and window layout run only while the content area still exists.
            if (!WidgetUtils.isNullOrDisposed(this.contentArea)) {
               this.redraw();
               this.appWindow.refreshLayout();
            }
         }
      }
   }

   /**
    * Hides the tab and the pane directly, without saving weights or maximizing the resource area
    * as hidePanel does.
    */
   public void hideOperationsTab() {
      this.operationsTab.setVisible(false);
      ((GridData)this.operationsTab.getLayoutData()).exclude = true;
      this.operationsPanel.setVisible(false);
      this.redraw();
   }

   public void revealOperations() {
      this.revealOperations(false);
   }

   /**
    * Unless forced, nothing happens while operations are pending, i.e. while the pane is busy.
    * Forcing first moves the viewer back under the pane's own content composite.
    */
   public void revealOperations(boolean force) {
      if (!this.appWindow.isExiting() && !this.appWindow.isClosing()) {
         if (!WidgetUtils.isNullOrDisposed(this.splitter)) {
            if (force || !this.hasPendingOperations()) {
               if (force) {
                  this.operationsPanel.getViewer().setParent(this.operationsPanel.getContent());
               }

               this.operationsTab.setVisible(true);
               ((GridData)this.operationsTab.getLayoutData()).exclude = false;
               this.showPanel(this.operationsPanel);
            }
         }
      }
   }

   /**
    * Un-maximizes the splitter so the page area shows, then makes the target the only visible,
    * non-excluded child of the page area. Saved weights, if the pane has any, restore its split; a
    * null result keeps the current split. layoutOperations(false) then clears the operations
    * pane's busy state, whichever pane is shown.
    */
   public void showPanel(AbstractPane target) {
      if (!this.appWindow.isExiting() && !this.appWindow.isClosing()) {
         if (!WidgetUtils.isNullOrDisposed(this.splitter)) {
            this.splitter.setMaximizedControl(null);
            this.pageArea.setVisible(true);
            Control[] children = this.pageArea.getChildren();
            int count = children.length;

            for(int index = 0; index < count; ++index) {
               Control control = children[index];
               boolean isTarget = control.equals(target);
               control.setVisible(isTarget);
               ((GridData)control.getLayoutData()).exclude = !isTarget;
            }

            int[] weights = target.getWeights();
            if (weights != null) {
               this.splitter.setWeights(weights);
            }

            this.layoutOperations(false);
            this.redraw();
            this.appWindow.refreshLayout();
         }
      }
   }

   public SplitContainer getSplitter() {
      return this.splitter;
   }

   /**
    * Sets the operations pane's busy state, which hasPendingOperations reads back; true marks
    * operations as pending.
    */
   public void layoutOperations(boolean updateRequested) {
      this.operationsPanel.setBusy(updateRequested);
   }

   public boolean hasPendingOperations() {
      return this.operationsPanel.isBusy();
   }

   public boolean isOperationsHidden() {
      return !this.operationsPanel.isVisible();
   }

   public ConnectionTreeView getResourceView() {
      return this.resourceView;
   }

   /**
    * Creates the resources pane in the page area, with the same guards as createOperationsPanel.
    */
   public void createResourcesPanel() {
      if (!this.appWindow.isExiting() && !this.splitter.isDisposed()) {
         this.resourcesPanel = new MyResourcesPane(this.pageArea, 0, this.appWindow);
         this.splitter.layout(true, true);
      }
   }

   /**
    * Besides repainting itself, repaints the connections tab, each tab button and the collapse
    * button, then lays out the content area and splitter again, so highlights and borders follow
    * the latest collapsed and visibility state.
    */
   @Override
   public void redraw() {
      super.redraw();
      this.connectionsTab.redraw();
      Control[] children = this.tabButtons.getChildren();
      int count = children.length;

      for(int index = 0; index < count; ++index) {
         Control child = children[index];
         child.redraw();
      }

      this.collapseButton.redraw();
      this.contentArea.layout(true, true);
      this.splitter.layout(true, true);
   }
}
