/*
 * Shows a connection source or target as one row of server, database, collection and extra-info
 * cells with icons and arrows, followed by a link-styled replace control, and accepts plain text
 * dropped onto it. Every constructor funnels into initialize, which builds the cells, a drop
 * target, an optional menu for rescan, change-scan and copy-path actions, and a paint listener
 * that draws a dashed border around the content. setContentPiece stores the piece that all sizing
 * reads, updates icons, scan flags and stale colouring, then schedules adjustLabelSize.
 * adjustLabelSize measures the free width, asks chooseDisplayMode which cells fit, hides or
 * truncates the rest, fixes the content width hint and refreshes the hover overlays through
 * refreshDescription. Until a content piece is set, adjustLabelSize only logs a warning and
 * returns.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.TextUtils;
import app.utils.connman.ConnectionIcons;
import t3.utils.export.ContentPiece;
import t3.utils.export.core.ExportDataSource;
import app.utils.gui.ColorFactory;
import app.utils.gui.DecoratorOverlay;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.ElidingLabel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyleUtils;
import t3.utils.widgets.WidgetUtils;

public class DragAndDropComposite extends Composite
{
  /**
   * Each instance creates its own cursor, an operating-system resource, which the dispose listener
   * added in initialize releases together with this composite.
   */
  private final Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);

  /**
   * Holds one overlay for contentComposite and one for each of its children; the first
   * refreshDescription creates them and later calls only replace their content.
   */
  private final List<DecoratorOverlay> decorators = new ArrayList<>();

  /**
   * Stays null until setContentPiece; chooseDisplayMode dereferences it without a check, so it is
   * reached only through adjustLabelSize after that method's null guard.
   */
  private ContentPiece contentPiece;

  /**
   * Hosts the eleven path cells in column order: server icon, text and arrow, database icon, text
   * and arrow, collection icon, text and arrow, cancel icon, additional info.
   */
  private Composite contentComposite;

  private Label serverText;

  private Label serverArrow;

  private ElidingLabel databaseText;

  private Label databaseArrow;

  private ElidingLabel collectionText;

  private Label collectionArrow;

  private Label cancelIcon;

  private Label additionalInfoText;

  private Label backgroundLabel;

  private Composite replaceComposite;

  /**
   * Non-null only when the composite is built with a menu; its image width enters both the painted
   * border width and the width that adjustLabelSize treats as free.
   */
  Label menuLabel;

  private Label replaceLabel;

  Label typeLabel;

  private Label serverIcon;

  private Label databaseIcon;

  private Label collectionIcon;

  boolean selected;

  /**
   * Called on every refreshDescription; its text is appended after the prompt, at the offset
   * passed to the overlays as the link start.
   */
  private Supplier<StyledString> labelSupplier;

  /**
   * Its type and applicable component make up the type label, the menu item texts and the
   * description prompt.
   */
  private ConnectionTarget connectionTarget;

  /**
   * May be null, in which case the rescan item stays disabled whatever the flag says.
   */
  private Runnable rescanAction;

  /**
   * The item to trigger rescan action.
   */
  private MenuItem rescanItem;

  /**
   * Set for a stale connection source; the rescan item is enabled only while this is unset.
   */
  private boolean rescanAllowed;

  /**
   * May be null, in which case the change-scan item stays disabled.
   */
  private Runnable changeScanAction;

  /**
   * The item to trigger change-scan action.
   */
  private MenuItem changeScanItem;

  /**
   * The change-scan item is enabled only while this is unset.
   */
  private boolean changeScanAllowed;

  /**
   * Colour of the dashed border drawn by the paint listener; setContentPiece switches it to
   * staleBorderColor for stale sources and back to the theme link colour otherwise.
   */
  private Color linkColor = Theme.getColor("links", ColorFactory.getColor(68, 128, 234));

  private final Color staleBorderColor = Theme.getColor("stale-source-border", ColorFactory.getColor(147, 79, 79));

  private final Color staleBackgroundColor = Theme.getColor("stale-source-background", ColorFactory.getColor(233, 212, 212));

  /**
   * DnD constructor.
   *
   * @param parent the parent of this <code>DragAndDropComposite</code>
   * @param connectionTarget the connection target
   * @param labelSupplier a supplier of the label describing current content
   * @param replaceAction an action to replace the content
   * @param dropHandler a drop handler
   */
  public DragAndDropComposite(Composite parent, ConnectionTarget connectionTarget,
                              Supplier<StyledString> labelSupplier, Runnable replaceAction, Consumer<Object> dropHandler)
  {
    // No scan or copy-path actions and withMenu false, so neither branch of the menu code runs and
    // no menu is attached.
    this(parent, connectionTarget, labelSupplier, replaceAction, null, null, null, dropHandler, false, false, false);
  }

  /**
   * DnD constructor with the "copy path" option.
   *
   * @param parent the parent of this <code>DragAndDropComposite</code>
   * @param connectionTarget the connection target
   * @param labelSupplier a supplier of the label describing current content
   * @param replaceAction an action to replace the content
   * @param copyPathAction an action to copy source/target path
   * @param dropHandler a drop handler
   */
  public DragAndDropComposite(Composite parent, ConnectionTarget connectionTarget,
                              Supplier<StyledString> labelSupplier, Runnable replaceAction, Runnable copyPathAction, Consumer<Object> dropHandler)
  {
    // withMenu is false here, so a non-null copyPathAction produces a context menu holding only
    // the copy item.
    this(parent, connectionTarget, labelSupplier, replaceAction, null, null, copyPathAction, dropHandler, false, false, false);
  }

  /**
   * DnD constructor with the "rescan and change-scan" options.
   *
   * @param parent the parent of this <code>DragAndDropComposite</code>
   * @param connectionTarget the connection target
   * @param labelSupplier a supplier of the label describing current content
   * @param replaceAction an action to replace the content
   * @param rescanAction an action to rescan current connection source
   * @param changeScanAction change current scan method
   * @param copyPathAction an action to copy source/target path
   * @param dropHandler a drop handler
   */
  public DragAndDropComposite(Composite parent, ConnectionTarget connectionTarget, Supplier<StyledString> labelSupplier,
                              Runnable replaceAction, Runnable rescanAction, Runnable changeScanAction, Runnable copyPathAction, Consumer<Object> dropHandler)
  {
    // Both scan flags start false, so each scan item is enabled exactly when its action is
    // non-null.
    this(parent, connectionTarget, labelSupplier, replaceAction, rescanAction, changeScanAction, copyPathAction, dropHandler, false, false, true);
  }

  /**
   * DnD constructor.
   *
   * @param parent the parent of this <code>DragAndDropComposite</code>
   * @param connectionTarget the connection target
   * @param labelSupplier a supplier of the label describing current content
   * @param replaceAction an action to replace the content
   * @param rescanAction an action to rescan current connection source
   * @param changeScanAction change current scan method
   * @param copyPathAction an action to copy source/target path
   * @param dropHandler a drop handler
   * @param changeScanAllowed whether changeScan is allowed
   * @param rescanAllowed whether rescan is allowed
   */
  public DragAndDropComposite(Composite parent, ConnectionTarget connectionTarget, Supplier<StyledString> labelSupplier,
                              Runnable replaceAction, Runnable rescanAction, Runnable changeScanAction, Runnable copyPathAction,
                              Consumer<Object> dropHandler, boolean changeScanAllowed, boolean rescanAllowed)
  {
    // Always builds the menu; the caller decides the starting scan flags.
    this(parent, connectionTarget, labelSupplier, replaceAction, rescanAction, changeScanAction, copyPathAction, dropHandler, changeScanAllowed, rescanAllowed, true);
  }

  /**
   * DnD constructor.
   *
   * @param parent the parent of this <code>DragAndDropComposite</code>
   * @param connectionTarget the connection target
   * @param labelSupplier a supplier of the label describing current content
   * @param replaceAction an action to replace the content
   * @param rescanAction an action to rescan current connection source
   * @param changeScanAction change current scan method
   * @param copyPathAction an action to copy source/target path
   * @param dropHandler a drop handler
   * @param changeScanAllowed whether changeScan is allowed
   * @param rescanAllowed whether rescan is allowed
   * @param withMenu whether menu should be displayed
   */
  public DragAndDropComposite(Composite parent, ConnectionTarget connectionTarget, Supplier<StyledString> labelSupplier,
                              Runnable replaceAction, Runnable rescanAction, Runnable changeScanAction, Runnable copyPathAction,
                              Consumer<Object> dropHandler, boolean changeScanAllowed, boolean rescanAllowed, boolean withMenu)
  {
    // The widget must exist before initialize, because initialize creates children with this
    // composite as their parent.
    super(parent, SWT.NONE);
    initialize(connectionTarget, labelSupplier, replaceAction, rescanAction, changeScanAction, copyPathAction, dropHandler, changeScanAllowed, rescanAllowed, withMenu);
  }

  private void initialize(ConnectionTarget connectionTarget, Supplier<StyledString> labelSupplier, Runnable replaceAction,
                          Runnable rescanAction, Runnable changeScanAction, Runnable copyPathAction, Consumer<Object> dropHandler,
                          boolean changeScanAllowed, boolean rescanAllowed, boolean withMenu)
  {
    setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
    // Five columns keep the content composite, separator, replace composite and the optional menu
    // label on one row.
    setLayout(GridLayoutBuilder.create().extendedMargins(5, 0, 0, 0).margins(0, 0).numColumns(5).equalWidth(false).build());

    // The flags and actions are stored before the menu items are built, since each item's enabled
    // state is computed from them.
    this.rescanAction = rescanAction;
    this.rescanAllowed = rescanAllowed;
    this.changeScanAction = changeScanAction;
    this.changeScanAllowed = changeScanAllowed;

    this.labelSupplier = labelSupplier;
    this.connectionTarget = connectionTarget;

    // Source information label composite.
    contentComposite = new Composite(this, SWT.NONE);
    // Eleven columns, one for each cell created below, so the whole path sits on a single row.
    contentComposite.setLayout(GridLayoutBuilder.create()
                               .numColumns(11)
                               .margins(0, 0)
                               .extendedMargins(0, 9, 0, 0)
                               .margins(5, 0).build());

    serverIcon = new Label(contentComposite, SWT.NONE);
    // Placeholder icon; setContentPiece swaps in the icon from ConnectionIcons matching the
    // piece's read-only state.
    serverIcon.setImage(IconFactory.getImage(IconName.Server));

    serverText = new Label(contentComposite, SWT.NONE);
    // Text cells do not grab space, so their width comes from their content; adjustLabelSize then
    // limits the whole row through the content composite's width hint.
    serverText.setLayoutData(GridDataBuilder.create()
                             .align(SWT.FILL, SWT.CENTER)
                             .grab(false, false).build());

    serverArrow = new Label(contentComposite, SWT.NONE);
    serverArrow.setImage(IconFactory.getImage(IconName.ExpandRight));

    databaseIcon = new Label(contentComposite, SWT.NONE);
    databaseIcon.setImage(IconFactory.getImage(IconName.Database));

    // Database and collection names use ElidingLabel and take StyledString text, unlike the plain
    // server and info labels.
    databaseText = new ElidingLabel(contentComposite, SWT.NONE);
    databaseText.setLayoutData(GridDataBuilder.create()
                               .align(SWT.FILL, SWT.CENTER)
                               .grab(false, false).build());

    databaseArrow = new Label(contentComposite, SWT.NONE);
    databaseArrow.setImage(IconFactory.getImage(IconName.ExpandRight));

    collectionIcon = new Label(contentComposite, SWT.NONE);
    collectionIcon.setImage(IconFactory.getImage(IconName.Collection));

    collectionText = new ElidingLabel(contentComposite, SWT.NONE);
    collectionText.setLayoutData(GridDataBuilder.create()
                                 .align(SWT.FILL, SWT.CENTER)
                                 .grab(false, false).build());

    collectionArrow = new Label(contentComposite, SWT.NONE);
    collectionArrow.setImage(IconFactory.getImage(IconName.ExpandRight));

    cancelIcon = new Label(contentComposite, SWT.NONE);
    // Shown only for a stale ExportDataSource, and then only together with the additional info;
    // see setAdditionalInfoVisible.
    cancelIcon.setImage(IconFactory.getImage(IconName.Cancel));

    additionalInfoText = new Label(contentComposite, SWT.NONE);
    additionalInfoText.setLayoutData(GridDataBuilder.create()
                                     .align(SWT.FILL, SWT.CENTER)
                                     .grab(false, false).build());

    // A vertical separator between the source labels and the replace link.
    WidgetUtils.createVerticalSeparator(this, GridDataBuilder.create().hint(1, 16).build());

    // Holds the replace icon and the type text; its width is subtracted from the free width in
    // adjustLabelSize and added to the border width when painting.
    replaceComposite = new ReplaceComposite(this, this, SWT.NONE);
    replaceComposite.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 0).extendedMargins(9, 5, 0, 0).margins(3, 0).build());
    replaceComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).hint(30,  -1).build());
    replaceComposite.setCursor(handCursor);
    // The composite, the replace icon and the type label each get a mouse listener handed
    // replaceAction, so all three react to clicks.
    replaceComposite.addMouseListener(new RunOnMouseDownListener(this, replaceAction));

    replaceLabel = new Label(replaceComposite, SWT.NONE);
    replaceLabel.setImage(IconFactory.getImage(IconName.ReplaceColored));
    replaceLabel.addMouseListener(new ReplaceLabelMouseListener(this, replaceAction));
    replaceLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());

    typeLabel = new Label(replaceComposite, SWT.NONE);
    // Type and applicable component joined by a space; setConnectionTarget rewrites this text when
    // the target instance changes.
    typeLabel.setText(connectionTarget.getType() + " " + connectionTarget.getApplicableComponent());
    typeLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
    typeLabel.setLayoutData(GridDataBuilder.create().grab(false, true)
                            .align(SWT.LEFT, SWT.CENTER).build());
    typeLabel.addMouseListener(new RunnableMouseDownListener(this, replaceAction));
    typeLabel.setForeground(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));

    // Must run after all eleven cells exist, because the first call creates an overlay for each
    // child present at that moment.
    refreshDescription();

    // Accepts only text transfers; the drop listener is handed this composite twice and the
    // caller's dropHandler.
    DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
    target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    target.addDropListener(new DragHighlightListener(this, this, dropHandler));
    if(withMenu)
    {
      // Full menu: rescan, change-scan and copy-path items, reachable by right-click on the path
      // and through the dropdown label.
      Menu menu = new Menu(getShell());

      rescanItem = new MenuItem(menu, SWT.NONE);
      rescanItem.setText("Rescan " + connectionTarget.getApplicableComponent());
      rescanItem.addSelectionListener(new RunnableSelectionListener2(this, rescanAction));
      // Enabled only while the flag is unset and an action exists; a stale source sets the flag
      // through setContentPiece, which disables this item.
      rescanItem.setEnabled(!isRescanAllowed() && rescanAction != null);

      changeScanItem = new MenuItem(menu, SWT.NONE);
      changeScanItem.setText("Change scan method");
      changeScanItem.addSelectionListener(new ChangeScanSelectionListener(this, changeScanAction));
      // Same rule as rescan: setContentPiece sets this flag for sources that are neither temporary
      // nor read-only locked, which disables the item.
      changeScanItem.setEnabled(!isChangeScanAllowed() && changeScanAction != null);

      MenuItem item = new MenuItem(menu, SWT.NONE);
      item.setText("Copy " + connectionTarget.getApplicableComponent() + " path");
      item.addSelectionListener(new CopyPathSelectionListener(this, copyPathAction));

      contentComposite.setMenu(menu);
      // SWT does not pass a parent's menu to its children, so each cell gets the menu explicitly
      // and right-clicking anywhere on the path opens it.
      for(Control control : contentComposite.getChildren()) { control.setMenu(menu); }

      // Created after the replace composite, so it takes the last used column of the outer grid.
      menuLabel = new Label(this, SWT.NONE);
      menuLabel.setImage(IconFactory.getImage(IconName.ExpandDown));
      menuLabel.addMouseListener(new DropdownMouseListener(this, menu));
      menuLabel.setCursor(handCursor);
    }
    else if (copyPathAction != null)
    {
      // No menu flag, but a copy action was given: a context menu with only the copy item,
      // attached the same way as the full menu.
      Menu menu = new Menu(getShell());
      MenuItem item = new MenuItem(menu, SWT.NONE);
      item.setText("Copy " + connectionTarget.getApplicableComponent() + " path");
      item.addSelectionListener(new RunnableSelectionListener2(this, copyPathAction));

      contentComposite.setMenu(menu);
      for(Control control : contentComposite.getChildren()) { control.setMenu(menu); }
    }

    // The isDisposed check guards against disposing the cursor a second time.
    addDisposeListener(event -> { if(!handCursor.isDisposed()) { handCursor.dispose(); } });

    // Draws the dashed border around the content and replace area only, then paints the remaining
    // width in the parent's background so the rest of the row looks empty.
    addPaintListener(event -> {
      Rectangle bounds = getBounds();
      event.gc.setAntialias(SWT.ON);
      event.gc.setLineStyle(SWT.LINE_DASH);
      event.gc.setLineWidth(2);
      event.gc.setForeground(linkColor);

      // Border width sums both child composites, the menu image, the outer margins, one spacing
      // per child and one scaled pixel; e.g. 300 + 120 + 16, left margin 5, four children at
      // spacing 5 and scale 1 give 300+120+16+5+20+1 = 462.
      int x =
          contentComposite.getBounds().width +
          replaceComposite.getBounds().width +
          (menuLabel != null ? menuLabel.getImage().getBounds().width : 0) +
          ((GridLayout) getLayout()).marginLeft +
          ((GridLayout) getLayout()).marginRight +
          ((GridLayout) getLayout()).marginWidth * 2 +
          ((GridLayout) getLayout()).horizontalSpacing * getChildren().length +
          WidgetUtils.scale(1);

      event.gc.drawRectangle(0, 0, x, bounds.height);
      event.gc.setBackground(getParent().getBackground());
      event.gc.fillRectangle(x, 0, bounds.width - x, bounds.height);
    });

    // Re-fit the labels whenever the composite is resized.
    addListener(SWT.Resize, e -> scheduleLabelSizeAdjust());

    // Initial sizing pass; it returns early while no content piece is set, so setContentPiece
    // schedules it again.
    scheduleLabelSizeAdjust();
  }

  /**
   * Accumulates widths from the right-most cell leftward (info, collection, database, server) and
   * returns at the first level that no longer fits, naming the left-most part still shown in full.
   * E.g. width 200 with info 80, collection 70 and database 90: 80 and 150 fit, 240 does not, so
   * COLLECTION is returned and database and server are hidden. A single present cell wider than
   * the space yields its _REDACTED mode, which truncates it instead.
   */
  private DisplayMode chooseDisplayMode(GC gc, int width)
  {
    int additionalInfoWidth = 0;
    int collectionWidth = 0;
    int databaseWidth = 0;

    if (contentPiece.getAdditionalInfo() != null)
    {
      additionalInfoWidth =
          gc.textExtent(contentPiece.getAdditionalInfo()).x +
          cancelIcon.getBounds().width;

      // The cancel icon's width is counted even when the icon is hidden.
      if (additionalInfoWidth > width) { return DisplayMode.ADDITIONAL_INFO_REDACTED; }
    }

    if (contentPiece.getCollectionName() != null)
    {
      collectionWidth =
          gc.textExtent(contentPiece.getCollectionLabel()).x +
          collectionArrow.getBounds().width +
          collectionIcon.getBounds().width;

      if (contentPiece.getAdditionalInfo() == null)
      {
        // A collection with no info after it is truncated rather than dropped.
        if (collectionWidth > width) { return DisplayMode.COLLECTION_REDACTED; }
      }
      else if (additionalInfoWidth + collectionWidth > width) { return DisplayMode.ADDITIONAL_INFO; }
    }

    if (contentPiece.getDatabaseName() != null)
    {
      databaseWidth =
          gc.textExtent(contentPiece.getDatabaseLabel()).x +
          databaseArrow.getBounds().width +
          databaseIcon.getBounds().width;

      if (contentPiece.getAdditionalInfo() == null && contentPiece.getCollectionName() == null)
      {
        if (databaseWidth > width) { return DisplayMode.DATABASE_REDACTED; }
      }
      else if (additionalInfoWidth + collectionWidth + databaseWidth > width) { return DisplayMode.COLLECTION; }
    }

    if (contentPiece.getConnectionLabel() != null)
    {
      int serverWidth =
          gc.textExtent(contentPiece.getConnectionLabel()).x +
          serverArrow.getBounds().width +
          serverIcon.getBounds().width;

      if (contentPiece.getAdditionalInfo() != null ||
          contentPiece.getCollectionName() != null ||
          contentPiece.getDatabaseName() != null)
      {
        // All cells fit only if the server also fits; otherwise the server is dropped and the rest
        // shown.
        if (additionalInfoWidth + collectionWidth + databaseWidth + serverWidth > width) { return DisplayMode.DATABASE; }
        return DisplayMode.SERVER;
      }
      else if (serverWidth > width) { return DisplayMode.SERVER_REDACTED; }
    }

    // Reached when nothing is present or the lone server fits; the default branch then shows every
    // present cell.
    return DisplayMode.SERVER;
  }

  public void setContentPiece(ContentPiece contentPiece)
  {
    this.contentPiece = contentPiece;
    // The read-only state only chooses the icon when the edition has the read-only lock feature.
    serverIcon.setImage(ConnectionIcons.iconFor(AppInfo.hasFeature(EditionFeature.READ_ONLY_LOCK) && contentPiece.isReadOnly()));
    collectionIcon.setImage(IconFactory.getImage(IconName.Collection));

    if(contentPiece instanceof ExportDataSource)
    {
      ExportDataSource exportDataSource = (ExportDataSource)contentPiece;
      // The flag is set for sources that are neither temporary nor read-only locked, and the item
      // is enabled only while it is unset.
      setChangeScanAllowed(!exportDataSource.isTemporary() && !exportDataSource.isReadOnlyLocked());

      // A stale source sets the rescan flag, tints the background and recolours the dashed border.
      if(exportDataSource.isStale())
      {
        setRescanAllowed(true);
        layout(true, true);
        redraw();

        setLinkColor(staleBorderColor);
        setBackground(staleBackgroundColor);
      }
      else
      {
        // For fresh sources the theme link colour and the parent's background are restored; pieces
        // that are not ExportDataSource leave flags and colours as they were.
        setRescanAllowed(false);

        setLinkColor(Theme.getColor("links", ColorFactory.getColor(68, 128, 234)));
        setBackground(getParent().getBackground());
      }
    }

    // Sizing is deferred so it can read bounds settled by the layout that follows immediately.
    scheduleLabelSizeAdjust();
    layout(true, true);
  }

  /**
   * Schedules {@link #adjustLabelSize()} to run later through {@link WidgetUtils#runLater}.
   */
  public void scheduleLabelSizeAdjust() { WidgetUtils.runLater(this, (Runnable) this::adjustLabelSize); }

  /**
   * Returns without changes when the piece has no source.
   */
  public void adjustLabelSize()
  {
    if(contentPiece == null)
    {
      // The stack trace shows which caller asked for sizing before a piece was set.
      Logger.warn("DragAndDropComposite::adjustLabelSizeImpl - contentPiece is null\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
      return;
    }
    if(contentPiece.getSource() != null)
    {
      String serverName = contentPiece.getConnectionLabel();
      // Labels are wrapped as StyledString for ElidingLabel and truncateStyled; a missing label
      // stays null and its cells are hidden below.
      StyledString databaseLabel = contentPiece.getDatabaseLabel() == null ? null : new StyledString(contentPiece.getDatabaseLabel());
      StyledString collectionLabel = contentPiece.getCollectionLabel() == null ? null : new StyledString(contentPiece.getCollectionLabel());
      String additionalInfo = contentPiece.getAdditionalInfo();

      // Measures text with the content composite's font; disposed in the finally block even if
      // measuring throws.
      GC gc = new GC(contentComposite);

      try
      {
        // Allow for margins and the replace/menu controls.
        int bounds = getBounds().width -
                     replaceComposite.getBounds().width -
                     (menuLabel != null ? menuLabel.getImage().getBounds().width : 0) -
                     ((GridLayout)contentComposite.getLayout()).marginLeft -
                     ((GridLayout)contentComposite.getLayout()).marginRight -
                     ((GridLayout)contentComposite.getLayout()).marginWidth * 2 -
                     ((GridLayout)contentComposite.getLayout()).horizontalSpacing * getChildren().length -
                     ((GridLayout)getLayout()).marginLeft -
                     ((GridLayout)getLayout()).marginRight -
                     ((GridLayout)getLayout()).marginWidth * 2 -
                     ((GridLayout)getLayout()).horizontalSpacing * getChildren().length -
                     WidgetUtils.scale(1) -
                     WidgetUtils.scale(5);

        // The free width is this composite's width minus the replace composite, the menu image,
        // both layouts' margins, one spacing per outer child for each layout, and six scaled
        // pixels.
        DisplayMode displayMode = chooseDisplayMode(gc, bounds);

        // Constrain to the available space.
        int width = 0;

        // Each case sets cell visibility first and then sets texts, adding each shown cell's text
        // and icon width into width.
        switch(displayMode)
        {
          // Server hidden; database, collection and info shown untruncated.
          case DATABASE:
          {
            setServerVisible(false);
            setDatabaseVisible(databaseLabel != null);
            setCollectionVisible(collectionLabel != null);
            setAdditionalInfoVisible(additionalInfo != null);

            // Calculate what fits.
            if(additionalInfo != null)
            {
              additionalInfoText.setText(additionalInfo);
              width += gc.textExtent(additionalInfo).x + (cancelIcon.getVisible() ? cancelIcon.getBounds().width : 0);
            }
            if(collectionLabel != null)
            {
              collectionText.setStyledText(collectionLabel);
              width += gc.textExtent(collectionLabel.toString()).x + collectionIcon.getBounds().width;
            }
            if(databaseLabel != null)
            {
              databaseText.setStyledText(databaseLabel);
              width += gc.textExtent(databaseLabel.toString()).x + databaseIcon.getBounds().width;
            }

            break;
          }

          // Server and database hidden; collection and info shown untruncated.
          case COLLECTION:
          {
            setServerVisible(false);
            setDatabaseVisible(false);
            setCollectionVisible(collectionLabel != null);
            setAdditionalInfoVisible(additionalInfo != null);

            // Calculate what fits.
            if(collectionLabel != null)
            {
              collectionText.setStyledText(collectionLabel);
              width += gc.textExtent(collectionLabel.toString()).x + collectionIcon.getBounds().width;
            }
            if(additionalInfo != null)
            {
              additionalInfoText.setText(additionalInfo);
              width += gc.textExtent(additionalInfo).x + (cancelIcon.getVisible() ? cancelIcon.getBounds().width : 0);
            }

            break;
          }

          // The database is the only cell and is cut to the free width with
          // StyleUtils.truncateStyled.
          case DATABASE_REDACTED:
          {
            setServerVisible(false);
            setDatabaseVisible(databaseLabel != null);
            setCollectionVisible(false);
            setAdditionalInfoVisible(false);

            // Calculate what fits.
            if(databaseLabel != null)
            {
              StyledString truncated = StyleUtils.truncateStyled(gc, databaseLabel, bounds);
              databaseText.setStyledText(truncated);
              width += gc.textExtent(truncated.getString()).x + databaseIcon.getBounds().width;
            }
            break;
          }

          // Handles SERVER: every present cell is shown in full.
          default:
          {
            // Calculate what fits.
            setServerVisible(serverName != null);
            setDatabaseVisible(databaseLabel != null);
            setCollectionVisible(collectionLabel != null);
            setAdditionalInfoVisible(additionalInfo != null);

            if(additionalInfo != null)
            {
              additionalInfoText.setText(additionalInfo);
              width += gc.textExtent(additionalInfo).x + (cancelIcon.getVisible() ? cancelIcon.getBounds().width : 0);
            }
            if(collectionLabel != null)
            {
              collectionText.setStyledText(collectionLabel);
              width += gc.textExtent(collectionLabel.toString()).x + collectionIcon.getBounds().width;
            }
            if(databaseLabel != null)
            {
              databaseText.setStyledText(databaseLabel);
              width += gc.textExtent(databaseLabel.toString()).x + databaseIcon.getBounds().width;
            }
            if(serverName != null)
            {
              serverText.setText(serverName);
              width += serverIcon.getBounds().width + gc.textExtent(serverName).x;
            }

            break;
          }

          // Only the info cell remains, shown in full.
          case ADDITIONAL_INFO:
          {
            setServerVisible(false);
            setDatabaseVisible(false);
            setCollectionVisible(false);
            setAdditionalInfoVisible(additionalInfo != null);

            // Calculate what fits.
            if(additionalInfo != null)
            {
              additionalInfoText.setText(additionalInfo);
              width += gc.textExtent(additionalInfo).x + (cancelIcon.getVisible() ? cancelIcon.getBounds().width : 0);
            }
            break;
          }

          // The info alone exceeds the free width, so it is shortened with truncateText.
          case ADDITIONAL_INFO_REDACTED:
          {
            setServerVisible(false);
            setDatabaseVisible(false);
            setCollectionVisible(false);
            setAdditionalInfoVisible(additionalInfo != null);

            if(additionalInfo != null)
            {
              String truncated = truncateText(gc, additionalInfo, bounds);
              additionalInfoText.setText(truncated);
              width += gc.textExtent(truncated).x + (cancelIcon.getVisible() ? cancelIcon.getBounds().width : 0);
            }
            break;
          }
          // The collection is the only cell and is cut to the free width.
          case COLLECTION_REDACTED:
          {
            setServerVisible(false);
            setDatabaseVisible(false);
            setCollectionVisible(collectionLabel != null);
            setAdditionalInfoVisible(false);

            if(collectionLabel != null)
            {
              StyledString truncated = StyleUtils.truncateStyled(gc, collectionLabel, bounds);
              collectionText.setStyledText(truncated);
              width += gc.textExtent(truncated.getString()).x + collectionIcon.getBounds().width;
            }
            break;
          }
          // The server is the only cell and is shortened with truncateText.
          case SERVER_REDACTED: {
            setServerVisible(serverName != null);
            setDatabaseVisible(false);
            setCollectionVisible(false);
            setAdditionalInfoVisible(false);

            if(serverName != null)
            {
              String truncated = truncateText(gc, serverName, bounds);
              serverText.setText(truncated);
              width += serverIcon.getBounds().width + gc.textExtent(truncated).x;
            }
            break;
          }
        }

        // Make arrows visible if necessary.
        setCollectionArrowVisible(additionalInfoText.getVisible() && (collectionText.getVisible() || databaseText.getVisible() || serverText.getVisible()));

        // These calls override the arrows that the cell setters made visible, so an arrow appears
        // only between two visible cells; e.g. with server and collection shown and no database,
        // the database arrow shows and the server arrow does not.
        setDatabaseArrowVisible(collectionText.getVisible() && (databaseText.getVisible() || serverText.getVisible()));
        setServerArrowVisible(databaseText.getVisible() && serverText.getVisible());

        // Arrow widths are added only after the final arrow visibility is known.
        if(collectionArrow.getVisible()) { width += collectionArrow.getBounds().width; }
        if(databaseArrow.getVisible()) { width += databaseArrow.getBounds().width; }
        if(serverArrow.getVisible()) { width += serverArrow.getBounds().width; }

        // The count uses each cell's visibility flag, including icons and arrows.
        int visibleCount = 0;

        for(Control control : contentComposite.getChildren())
        {
          if(control.getVisible()) { ++visibleCount; }
        }

        // One spacing per visible cell plus two scaled pixels becomes the width hint; e.g. 250 of
        // text and icons with five visible cells at spacing 5 gives 250+25+2 = 277 at scale 1.
        width += ((GridLayout)contentComposite.getLayout()).horizontalSpacing * visibleCount;
        ((GridData)contentComposite.getLayoutData()).widthHint = width + WidgetUtils.scale(2);

        // Re-reads labelSupplier so the hover overlays match the new text.
        refreshDescription();
      }
      finally
      {
        gc.dispose();
      }
      // A full layout is needed for the new width hint and the exclude flags to take effect.
      layout(true, true);
      redraw();
    }
  }

  /**
   * Removes one more character per step until the measured width is at most availableWidth - 2, or
   * stops after text.length() steps; at most text.length()+1 measurements are taken. The passing
   * result is returned, or the last attempt if none fits.
   */
  private String truncateText(GC gc, String text, int availableWidth)
  {
    // Shorten the text one character at a time until it fits.
    int substringCount = 0;
    String truncated = TextUtils.truncate(text, text.length() - substringCount);
    int textWidth = gc.textExtent(truncated).x;
    while(textWidth > availableWidth - 2 && substringCount < text.length())
    {
      ++substringCount;
      truncated = TextUtils.truncate(text, text.length() - substringCount);
      textWidth = gc.textExtent(truncated).x;
    }
    return truncated;
  }

  /**
   * Sets the collection icon.
   *
   * @param collectionIcon the new icon.
   */
  public void setCollectionIcon(Image collectionIcon)
  {
    // Relayout and redraw, since the new image may differ in size.
    this.collectionIcon.setImage(collectionIcon);
    layout(true, true);
    redraw();
  }

  public void setConnectionTarget(ConnectionTarget connectionTarget)
  {
    // Identity comparison: passing the same instance changes nothing, while any other instance
    // rewrites the type label and schedules resizing, which also refreshes the description.
    if(this.connectionTarget != connectionTarget)
    {
      this.connectionTarget = connectionTarget;
      typeLabel.setText(this.connectionTarget.getType() + " " + this.connectionTarget.getApplicableComponent());
      scheduleLabelSizeAdjust();
    }
  }

  /**
   * Returns whether "Change Scan " is allowed.
   *
   * @return whether "Change Scan " is allowed.
   */
  public boolean isChangeScanAllowed()
  {
    return changeScanAllowed;
  }

  /**
   * Sets whether "Change Scan " is allowed and updates the menu item.
   *
   * @param allowed whether "Change Scan " is allowed.
   */
  public void setChangeScanAllowed(boolean allowed)
  {
    changeScanAllowed = allowed;
    // The item is enabled only while the flag is false and a change-scan action exists.
    changeScanItem.setEnabled(!isChangeScanAllowed() && changeScanAction != null);
  }

  /**
   * Returns whether "Rescan " is allowed. Set for a stale connection source.
   *
   * @return whether "Rescan " is allowed.
   */
  public boolean isRescanAllowed()
  {
    return rescanAllowed;
  }

  /**
   * Sets whether "Rescan " is allowed and updates the menu item.
   *
   * @param allowed whether "Rescan " is allowed.
   */
  public void setRescanAllowed(boolean allowed)
  {
    rescanAllowed = allowed;
    // The item is enabled only while the flag is false and a rescan action exists.
    rescanItem.setEnabled(!isRescanAllowed() && rescanAction != null);
  }

  @Override
  public void setBackground(Color color)
  {
    // SWT children do not take a parent's background, so the colour is pushed to the content
    // composite, every path cell and the replace and menu controls; the null checks skip controls
    // not yet created or not built.
    super.setBackground(color);
    contentComposite.setBackground(color);

    for(Control control : contentComposite.getChildren()) { control.setBackground(color); }

    // backgroundLabel is skipped on Linux.
    if(backgroundLabel != null && !Platform.isLinux()) { backgroundLabel.setBackground(color); }
    if(replaceComposite != null) { replaceComposite.setBackground(color); }
    if(typeLabel != null) { typeLabel.setBackground(color); }
    if(replaceLabel != null) { replaceLabel.setBackground(color); }
    if(menuLabel != null) { menuLabel.setBackground(color); }
  }

  public void setLinkColor(Color linkColor)
  {
    // Read by the paint listener, so the change shows at the next repaint.
    this.linkColor = linkColor;
  }

  private void addDecorator(Control control, StyledString description, int linkStart)
  {
    // linkStart is the character offset in the description where the link part begins.
    DecoratorOverlay decorator = new DecoratorOverlay(control, linkStart);
    decorator.setContent(description);
    decorators.add(decorator);
  }

  private void updateDecorators(StyledString description, int linkStart)
  {
    // Only the first call creates overlays, for the content composite and each child present then;
    // later calls reuse that list, so cells added afterwards get none.
    if(decorators.isEmpty())
    {
      addDecorator(contentComposite, description, linkStart);
      for(Control control : contentComposite.getChildren()) { addDecorator(control, description, linkStart); }
    }
    else
    {
      for(DecoratorOverlay decorator : decorators) { decorator.setContent(description); }
    }
  }

  private void refreshDescription()
  {
    // E.g. type "Pick" and component "source" give "Pick source, or drag and drop from the
    // connection tree. Current source: ", 72 characters, so the supplied label starts at offset
    // 72.
    StyledString description = new StyledString(connectionTarget.getType() + " " + connectionTarget.getApplicableComponent() +
                                                ", or drag and drop from the connection tree. Current " + connectionTarget.getApplicableComponent() + ": ");
    int linkStart = description.length();

    description.append(labelSupplier.get());
    updateDecorators(description, linkStart);
  }

  private void setServerVisible(boolean visible)
  {
    // Setting exclude as well as visibility makes GridLayout give the hidden cells no space; the
    // arrow state is later overridden by adjustLabelSize.
    serverIcon.setVisible(visible);
    ((GridData)serverIcon.getLayoutData()).exclude = !visible;
    serverText.setVisible(visible);
    ((GridData)serverText.getLayoutData()).exclude = !visible;
    serverArrow.setVisible(visible);
    ((GridData)serverArrow.getLayoutData()).exclude = !visible;
  }

  private void setDatabaseVisible(boolean visible)
  {
    // Same pattern for the database cells, including their arrow.
    databaseIcon.setVisible(visible);
    ((GridData)databaseIcon.getLayoutData()).exclude = !visible;
    databaseText.setVisible(visible);
    ((GridData)databaseText.getLayoutData()).exclude = !visible;
    databaseArrow.setVisible(visible);
    ((GridData)databaseArrow.getLayoutData()).exclude = !visible;
  }

  private void setCollectionVisible(boolean visible)
  {
    // The collection arrow is left alone here; adjustLabelSize decides it.
    collectionIcon.setVisible(visible);
    ((GridData)collectionIcon.getLayoutData()).exclude = !visible;
    collectionText.setVisible(visible);
    ((GridData)collectionText.getLayoutData()).exclude = !visible;
  }

  private void setAdditionalInfoVisible(boolean visible)
  {
    // The cancel icon is shown only for a stale ExportDataSource and only together with the info
    // text; other pieces always hide and exclude it.
    if(contentPiece instanceof ExportDataSource)
    {
      boolean stale = ((ExportDataSource)contentPiece).isStale();
      cancelIcon.setVisible(stale && visible);
      ((GridData)cancelIcon.getLayoutData()).exclude = !stale || !visible;
    }
    else
    {
      cancelIcon.setVisible(false);
      ((GridData)cancelIcon.getLayoutData()).exclude = true;
    }
    additionalInfoText.setVisible(visible);
    ((GridData)additionalInfoText.getLayoutData()).exclude = !visible;
  }

  private void setServerArrowVisible(boolean visible)
  {
    // Visibility and exclusion stay paired so the layout never keeps space for a hidden arrow.
    serverArrow.setVisible(visible);
    ((GridData)serverArrow.getLayoutData()).exclude = !visible;
  }

  private void setDatabaseArrowVisible(boolean visible)
  {
    // Same pairing as the other arrow setters, used once all cells are decided.
    databaseArrow.setVisible(visible);
    ((GridData)databaseArrow.getLayoutData()).exclude = !visible;
  }

  private void setCollectionArrowVisible(boolean visible)
  {
    // Shown only when the info cell is visible and some cell to its left is visible.
    collectionArrow.setVisible(visible);
    ((GridData)collectionArrow.getLayoutData()).exclude = !visible;
  }
}
